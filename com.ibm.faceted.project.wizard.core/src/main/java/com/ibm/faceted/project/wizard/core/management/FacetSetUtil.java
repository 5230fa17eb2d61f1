package com.ibm.faceted.project.wizard.core.management;

import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IFacetRange;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Facet sets of a project template together with a core facet set. A null template or core facet
 * set gives no facets.
 */
public class FacetSetUtil
{
    public static Set<IProjectFacet> buildRequiredFacets(IProjectTemplate projectTemplate, ICoreFacetSet coreFacetSet)
    {
        return new HashSet<IProjectFacet>(mergeOfTemplateAndCoreFacetSet(projectTemplate, coreFacetSet).keySet());
    }

    public static Set<IProjectFacet> buildRequiredFacets(Set<IFacetRange> facetRanges)
    {
        Set<IProjectFacet> result = new HashSet<IProjectFacet>();
        for(IFacetRange facetRange : facetRanges){
            result.add(facetRange.getProjectFacet());
        }
        return result;
    }

    /**
     * @return for each facet of the template's presets and of the core facet set, the versions
     *         that its range allows; the common versions when both name the facet
     */
    public static Map<IProjectFacet, Set<IProjectFacetVersion>> mergeOfTemplateAndCoreFacetSet(IProjectTemplate projectTemplate, ICoreFacetSet coreFacetSet)
    {
        Map<IProjectFacet, Set<IProjectFacetVersion>> result = new HashMap<IProjectFacet, Set<IProjectFacetVersion>>();
        Set<IFacetRange> templateRanges = projectTemplate!=null ? projectTemplate.getTemplateFacetPresets() : Collections.<IFacetRange>emptySet();
        Set<IFacetRange> coreRanges = coreFacetSet!=null ? coreFacetSet.getFacets() : Collections.<IFacetRange>emptySet();
        for(Set<IFacetRange> ranges : Arrays.asList(templateRanges, coreRanges)){
            for(IFacetRange range : ranges){
                Set<IProjectFacetVersion> versions = new HashSet<IProjectFacetVersion>(range.getVersions());
                Set<IProjectFacetVersion> existing = result.get(range.getProjectFacet());
                if(existing!=null){
                    versions.retainAll(existing);
                }
                result.put(range.getProjectFacet(), versions);
            }
        }
        return result;
    }

    /**
     * @return for each facet, the old version when it is still allowed, else the facet's default
     *         version when allowed, else its newest allowed version
     */
    public static Map<IProjectFacet, IProjectFacetVersion> buildDefaultVersionSet(IProjectTemplate projectTemplate, ICoreFacetSet coreFacetSet, Set<IProjectFacetVersion> oldVersions)
    {
        Map<IProjectFacet, IProjectFacetVersion> result = new HashMap<IProjectFacet, IProjectFacetVersion>();
        for(Map.Entry<IProjectFacet, Set<IProjectFacetVersion>> entry : mergeOfTemplateAndCoreFacetSet(projectTemplate, coreFacetSet).entrySet()){
            Set<IProjectFacetVersion> allowed = entry.getValue();
            IProjectFacetVersion version = null;
            for(IProjectFacetVersion oldVersion : oldVersions){
                if(allowed.contains(oldVersion)){
                    version = oldVersion;
                }
            }
            if(version==null){
                IProjectFacetVersion defaultVersion = entry.getKey().getDefaultVersion();
                version = allowed.contains(defaultVersion) ? defaultVersion : newest(allowed);
            }
            if(version!=null){
                result.put(entry.getKey(), version);
            }
        }
        return result;
    }

    /**
     * @return the newest of the versions, or null when there are none
     */
    @SuppressWarnings("unchecked")
    public static IProjectFacetVersion newest(Set<IProjectFacetVersion> versions)
    {
        IProjectFacetVersion result = null;
        for(IProjectFacetVersion version : versions){
            if(result==null || version.compareTo(result)>0){
                result = version;
            }
        }
        return result;
    }
}
