/*
 * Base for objects read from one extension registry configuration element. It keeps the element
 * and exposes its id, contributor and declaring extension point, reads attributes of the first
 * delegate child, and carries a validity flag that starts true and can only be cleared.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An object read from one configuration element of a wizard extension point. It is valid until it
 * is invalidated.
 */
public abstract class ExtensionPointDefinition
{
    private final IConfigurationElement element;
    private boolean valid = true;

    protected ExtensionPointDefinition(IConfigurationElement element)
    {
        this.element = element;
    }

    public String getId()
    {
        return this.element.getAttribute("id");
    }

    public IConfigurationElement getConfigurationElement()
    {
        return this.element;
    }

    public String getContributingPluginId()
    {
        // The contributor's name is the symbolic name of the bundle that declared the element.
        return this.element.getContributor().getName();
    }

    public String getExtensionPointId()
    {
        return this.element.getDeclaringExtension().getExtensionPointUniqueIdentifier();
    }

    /**
     * @return the first delegate child element, or null when there is none
     */
    public IConfigurationElement getDelegateElement()
    {
        IConfigurationElement[] delegates = this.element.getChildren("delegate");
        // Only the first delegate child counts; any later delegate children are ignored.
        return delegates.length > 0 ? delegates[0] : null;
    }

    public String getDelegateClassName()
    {
        return getDelegateAttribute("class");
    }

    protected String getDelegateAttribute(String name)
    {
        IConfigurationElement delegate = getDelegateElement();
        String value = delegate != null ? delegate.getAttribute(name) : null;
        // Normalises a missing delegate, a missing attribute and an empty value all to null, so
        // callers need only a null check; for example class="" gives null.
        return value != null && !value.isEmpty() ? value : null;
    }

    public boolean isValid()
    {
        return this.valid;
    }

    public void invalidate()
    {
        // Nothing here sets the flag back to true; subclasses may add further conditions in their
        // own isValid.
        this.valid = false;
    }
}
