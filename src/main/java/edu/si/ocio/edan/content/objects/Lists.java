package edu.si.ocio.edan.content.objects;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Class containing an object for storing and organizing lists
 *
 */

public class Lists {	
	public int getSize() {
		return size;
	}

	/**
	 * Every mutator below resets size from items.size(), so a value set here lasts only until the
	 * next change.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public LinkedList<String> getItems() {
		return items;
	}

	public void setItems(LinkedList<String> items) {
		this.items = items;
		size = items.size();
	}

	int listType = 0;
	int size = 0;
	String listName = "";
	LinkedList<String> items = new LinkedList<String>();
	
	/**
	 * Method to add an item to a list if it is not already present
	 * 
	 * @param id unique identifier for the item
	 */
	public void addItem(String id){
		// Duplicates are rejected by equals(), so each id appears at most once while items change
		// only through addItem.
		int index = items.indexOf(id);
		if(index >= 0){ return; }
		items.add(id);
		size = items.size();
	}
	
	/**
	 * Method to remove an item if it is already present in the list
	 * 
	 * @param id unique identifier for the item
	 */
	public void removeItem(String id){
		// Removes only the first equal element; an absent id leaves the list and size as they
		// were.
		items.remove(id);
		size = items.size();
	}
	
	/**
	 * Method to move an item from its current index within the list to the first position if the item is found within the list
	 * 
	 * @param id unique identifier for the item
	 */
	public void moveItemFirst(String id){
		int index = items.indexOf(id);
		if(index ==  -1){ return; }
		items.remove(id);
		items.addFirst(id);
		size = items.size();
	}
	
	/**
	 * Method to move an item from its current index within the list to the last position if the item is found within the list
	 * 
	 * @param id unique identifier for the item
	 */
	public void moveItemLast(String id){
		int index = items.indexOf(id);
		if(index ==  -1){ return; }
		items.remove(id);
		items.addLast(id);
		size = items.size();
	}
	
	/**
	 * Method to move an item from its current index within the list to an index of the list after another item if the item is found within the list
	 * 
	 * @param id unique identifier for the item
	 * @param afterId identifier for the item after which the new item should be added
	 */
	public void moveItemAfter(String id, String afterId){
		// Inserts a second copy of id right after afterId, then drops the old copy from the side
		// it started on. Example: [a,b,c,d] moving a after c gives [a,b,c,a,d], then [b,c,a,d];
		// moving d after a gives [a,d,b,c,d], then [a,d,b,c].
		int idIndex = items.indexOf(id);
		int afterIdIndex = items.indexOf(afterId);
		boolean added = false;
		if(idIndex == -1 || afterIdIndex == -1){ return; }
		// Equal indexes mean id and afterId are the same element, so there is nothing to move.
		if(idIndex == afterIdIndex){ return; }
		
		ListIterator<String> iter = items.listIterator(afterIdIndex);
		while(iter.hasNext()){
			if(iter.next().equals(afterId)){
				iter.add(id);
				added = true;
			}
		}
		
		if(added){
			if(idIndex > afterIdIndex){
				items.removeLastOccurrence(id);
			}else{
				items.removeFirstOccurrence(id);
			}
		}
		size = items.size();
	}
	
	/**
	 * Method to remove all items from the object and reset the list size parameter
	 * 
	 */
	public void clearList(){
		items.clear();
		size = 0;
	}
}
