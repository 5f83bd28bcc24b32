package edu.si.ocio.edan.content.helper;

/**
 * List of params for collection api
 *
 */
public interface CollectionListParams {

	//query params
	String ACTIONLISTS = "lists";

	/**
	 * Fields in an interface are implicitly public static final, so these are compile-time
	 * constants shared by all implementers.
	 */
	String ACTIONITEMS = "items";

	String ACTION = "action";

	String TYPE = "type"; //array,list,by_iteminc array or list

	/**
	 * The dotted and abbreviated values here and below are the literal request parameter names, so
	 * changing one changes the public API.
	 */
	String FIELDS = "fl";
	
	//list params
	String LIST_ID = "id";
	
	String LIST_NAME = "name"; // name of list

	String LIST_TITLE = "title"; // title of list
	
	String LIST_NOTES = "notes";// note for list

	String LIST_PRIVATE = "private"; // private or public list

	String LIST_OWNER = "owner"; // usrid of the list

	String LIST_THUMB = "thumbnail"; // image url that represents the list

	String LIST_DESCR = "description"; // readable description

	String LIST_CAT = "category"; // category for list

	String LIST_MIN_APPROVAL = "min.private"; // min membership required to view
	// list

	String MERGE_LIST_ID = "mid"; // id of list to merge with

	String COPY_LIST_ID = "cid"; // id of list to copy from

	String LIST_ITEM_NOTES = "item.notes"; // notes for item on list

	String LIST_ITEM_ID = "item.id"; // id for item on list

	String LIST_ITEM_APPROVAL = "item.approval";// membership required for item

	String MIN_ITEM_APPROVAL = "item.min.approval";

	String SWAP_ITEM_ID = "swap.id";  // item to swap with

	String AFTER_ITEM_ID = "after.id"; // location to move item after
	
	//response keys
	String NUM_ITEMS = "numItems";
	
	String NUM0_ITEMS = "num0Items"; // number of items in zero list
	
	String NUM_LISTS = "numLists"; // number of lists

}
