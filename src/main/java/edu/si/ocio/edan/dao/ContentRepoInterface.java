/*
 * Contract for content-repository DAOs, with the RowObject argument acting as both filter and
 * source of parameter values. It covers single-row lookups by fields or by id, each with a public
 * variant; insert, edit and release; paged, sorted, property-filtered and time-delta listings; and
 * lookups of linked rows. It also exposes helpers that implementations combine into queries: the
 * where-clause builders, the mapping of group requests to RowProps filters, and property counts.
 * The id factory is injected through the setter, and implementations such as the CONTENT_CONFIG
 * DAO use it to assign ids on insert. Listing methods return a RowObjectList that carries the
 * rows, a total count or an error response.
 */
package edu.si.ocio.edan.dao;

import edu.si.ocio.edan.core.objects.PropertyCount;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.core.objects.RowProps;
import edu.si.ocio.edan.repo.identity.IdFactoryImpl;

import java.util.ArrayList;
import java.util.List;

public interface ContentRepoInterface {
    public RowObject getContentRow(RowObject row);
    public RowObject getContentRowById(RowObject row);
    public RowObject getContentRow(RowObject row, RowProps rowProps);
    public RowObject getPublicContentRow(RowObject row);
    public RowObject getPublicContentRowById(RowObject row);
    public RowObject getPublicContentRow(RowObject row, RowProps rowProps);
    public RowObjectList getPublicContentRows(RowObject row, int limit, int offset);
    public RowObject addContentRow(RowObject row);
    public RowObject editContentRow(RowObject row);
    /**
     * Returns an int count rather than a RowObject; releaseLinked controls whether linked rows are
     * released too.
     */
    public int releaseContentRow(RowObject row, boolean releaseLinked);
    public RowObjectList getContentRows(RowObject row);
     public RowObjectList getContentRows(RowObject row, RowProps rowProps);
      public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps);
    public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps, int limit, int offset);
    public RowObjectList getContentRows(RowObject row, List<RowProps> rowProps, int limit, int offset, String sort, String order);
    
    public RowObjectList getContentRows(RowObject row, int limit, int offset);
     public RowObjectList getLinkedRowContent(RowObject row);
    public RowObjectList getContentRowsTimeDelta(RowObject row);
    public RowObjectList getAllRows(RowObject row);
    
    /**
     * Inserts depend on this factory for new ids.
     */
    public void setIdFactory(IdFactoryImpl idFactoryImpl);
    public IdFactoryImpl getIdFactory();
    /**
     * Declared as Object, but callers concatenate the result into SQL after "status > -1", so its
     * text must be empty or start with a joining keyword.
     */
    public Object whereUtility(RowObject row);
    public Object whereUtilityCheckAppId(RowObject row);
    public List<RowProps> objectGroupsParamsUtility(String groupTypeRequest, int featuredParam, int publishedParam);
    
    public int updateLinkedRowStatus(RowObject row);
    
    public RowObjectList getContentRowsSort(RowObject row, int limit, int offset, String sort, String order);
    public RowObjectList getPublicContentRowsSort(RowObject row, int limit, int offset, String sort, String order);
    public RowObjectList getContentRowsDelta(RowObject row, List<RowProps> rowProps, int limit, int offset, String sort, String order, int status, String dateRange);
     public List<PropertyCount> getPropertyCounts(String propertyCountKey, ArrayList<RowProps> rowProps);
    public List<PropertyCount> getProperties(RowProps rowProps);
}
