/*
 * Callback that is given a SwipeMenu and fills it with items.
 */
package evrofen.com.redstar.selfview.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
