/*
 * Orders rows by where their id appears in a supplied list of id strings, so sorting with it
 * follows that list; rows whose id is absent sort after all listed ones.
 */
package edu.si.ocio.edan.content.utils;

import edu.si.ocio.edan.core.objects.RowObject;

import java.util.Comparator;
import java.util.List;

public class PageComparator implements Comparator<RowObject> {
    private List<String> sortOrder;

    public PageComparator(List<String> sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(RowObject c1, RowObject c2) {
        // Ids are turned into strings by concatenation so they can match the list's string
        // entries, and each compare searches the list linearly.
        String id1 = c1.getId() + "";
        String id2 = c2.getId() + "";
        int index1 = sortOrder.indexOf(id1);
        int index2 = sortOrder.indexOf(id2);

        // rows missing from the sort order go to the end
        if (index1 < 0) {
            // With order ["7","3"], id 7 gets index 0 and id 3 gets index 1, so 7 sorts first; two
            // unlisted rows compare equal.
            return index2 < 0 ? 0 : 1;
        } else if (index2 < 0) {
            return -1;
        } else {
            return index1-index2;
        }
    }    
    
}
