package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import com.ibm.faceted.project.wizard.core.management.extensionpts.ITemplateCategory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A templateCategory element of a wizardAssociation. The manager adds its templates.
 */
public class TemplateCategoryDefinition extends ExtensionPointDefinition implements ITemplateCategory
{
    private Set<String> projectTemplates = new HashSet<String>();

    public TemplateCategoryDefinition(IConfigurationElement element)
    {
        super(element);
    }

    @Override
    public Set<String> getProjectTemplates()
    {
        return this.projectTemplates;
    }

    void freezeDataStructures()
    {
        this.projectTemplates = Collections.unmodifiableSet(this.projectTemplates);
    }

    /**
     * @return true when the category has an id and at least one template
     */
    @Override
    public boolean isValid()
    {
        String id = getId();
        return super.isValid() && id!=null && !id.isEmpty() && !this.projectTemplates.isEmpty();
    }
}
