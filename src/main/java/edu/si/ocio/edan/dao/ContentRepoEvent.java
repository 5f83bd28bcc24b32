/*
 * Guava EventBus subscriber that prints each posted RowObject's id and then throws an exception.
 */
package edu.si.ocio.edan.dao;

import com.google.common.eventbus.Subscribe;

import edu.si.ocio.edan.core.objects.RowObject;

public class ContentRepoEvent {

@Subscribe
public void addEvent(RowObject row) throws Exception {
  System.out.println("OBJECT WAS ADDED--"+row.getId());
  throw new Exception("bad event");
}


}
