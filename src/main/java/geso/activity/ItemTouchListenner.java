/*
 * Callbacks for when a list item is moved or swiped away.
 */
package geso.activity;

public interface ItemTouchListenner {
    void onMove(int oldPosition, int newPosition);

    void swipe(int position, int direction);
}
