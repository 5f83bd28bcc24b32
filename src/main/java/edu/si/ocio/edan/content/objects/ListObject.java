/*
 * Carries list-level values (name, title, owner, privacy, category, counts) together with
 * item-level values (record and item ids, notes, approval status, date stamp). Every member is a
 * plain getter or setter over a private field, with no checks or derived values, so whatever a
 * caller stores comes back unchanged. Int fields that are never set read as 0 and String fields as
 * null.
 */
package edu.si.ocio.edan.content.objects;

public class ListObject {
	private String listID;
	private String listName;
	private String listTitle;
	private String listNotes;
	/**
	 * Held as an int, not a boolean, and this class puts no range on it, so any int can be stored.
	 */
	private int listPrivate;
	private String listOwner;
	private String listThumbnail;
	private String listDescription;
	private String listCategory;
	private String applicationID;
	/**
	 * copyID and mergeID are ints while listID and applicationID are Strings, so callers must
	 * convert between the two kinds of id themselves.
	 */
	private int copyID;
	private int mergeID;
	private int minPrivate;
	/**
	 * listItems and totalCount are separate stored counts; this class never relates them to each
	 * other or to any collection, so callers must keep them consistent.
	 */
	private int listItems;
	private int indexedList;
	private int totalCount;
	
	public int getIndexedList() {
		return indexedList;
	}

	public void setIndexedList(int indexedList) {
		this.indexedList = indexedList;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public String getListNotes() {
		return listNotes;
	}

	public void setListNotes(String listNotes) {
		this.listNotes = listNotes;
	}

	public String getListOwner() {
		return listOwner;
	}

	public void setListOwner(String listOwner) {
		this.listOwner = listOwner;
	}

	public String getListThumbnail() {
		return listThumbnail;
	}

	public void setListThumbnail(String listThumbnail) {
		this.listThumbnail = listThumbnail;
	}

	public String getListDescription() {
		return listDescription;
	}

	public void setListDescription(String listDescription) {
		this.listDescription = listDescription;
	}

	public String getListCategory() {
		return listCategory;
	}

	public void setListCategory(String listCategory) {
		this.listCategory = listCategory;
	}

	public String getListID() {
		return listID;
	}

	public void setListID(String listID) {
		this.listID = listID;
	}

	public int getListPrivate() {
		return listPrivate;
	}

	public void setListPrivate(int listPrivate) {
		this.listPrivate = listPrivate;
	}

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}
	
	public int getCopyID() {
		return copyID;
	}

	public void setCopyID(int copyID) {
		this.copyID = copyID;
	}

	public int getMergeID() {
		return mergeID;
	}

	public void setMergeID(int mergeID) {
		this.mergeID = mergeID;
	}

	public int getMinPrivate() {
		return minPrivate;
	}

	public void setMinPrivate(int minPrivate) {
		this.minPrivate = minPrivate;
	}

	public String getRecordID() {
		return recordID;
	}

	public void setRecordID(String recordID) {
		this.recordID = recordID;
	}

	public String getItemNotes() {
		return itemNotes;
	}

	public void setItemNotes(String itemNotes) {
		this.itemNotes = itemNotes;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public int getItemID() {
		return itemID;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	public int getMinApproval() {
		return minApproval;
	}

	public void setMinApproval(int minApproval) {
		this.minApproval = minApproval;
	}

	/**
	 * recordID is a String while itemID is an int, so the two ids are not interchangeable.
	 */
	private String recordID;
	private String itemNotes;
	private int approvalStatus;
	private int itemID;
	private int minApproval;
	/**
	 * Kept as a raw String; no parsing or format check happens here.
	 */
	private String dateStamp;

	public int getListItems() {
		return listItems;
	}

	public void setListItems(int listItems) {
		this.listItems = listItems;
	}

	public String getDateStamp() {
		return dateStamp;
	}

	public void setDateStamp(String dateStamp) {
		this.dateStamp = dateStamp;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
}
