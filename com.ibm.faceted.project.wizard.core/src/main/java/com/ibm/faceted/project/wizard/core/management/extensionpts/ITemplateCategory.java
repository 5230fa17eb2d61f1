package com.ibm.faceted.project.wizard.core.management.extensionpts;

import java.util.Set;

/**
 * A category of project templates of one wizard.
 */
public interface ITemplateCategory
{
    public String getId();

    /**
     * @return the ids of the category's project templates
     */
    public Set<String> getProjectTemplates();
}
