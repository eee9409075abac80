// Stand-in for the list item animator library (ui.recycler.item.animator.ListItemAnimator, not
// served): the support library's DefaultItemAnimator under the name the code uses.
package ui.recycler.item.animator;

import android.support.v7.widget.DefaultItemAnimator;

public class ListItemAnimator extends DefaultItemAnimator {
}
