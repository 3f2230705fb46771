/*
 * Immutable holder that ties one CleanGroupItem to one CleanSubItem so both travel as a single
 * value; the constructor does not check either one for null.
 */
package app.antivirus;

import com.bs.antivirus.model.bean.clean.CleanGroupItem;
import com.bs.antivirus.model.bean.clean.CleanSubItem;

public class CleanItemPair {

    private CleanGroupItem groupItem;
    private CleanSubItem subItem;

    public CleanItemPair(CleanGroupItem groupItem, CleanSubItem subItem) {
        this.groupItem = groupItem;
        this.subItem = subItem;
    }

    public CleanGroupItem getGroupItem() {
        return groupItem;
    }

    public CleanSubItem getSubItem() {
        return subItem;
    }
}
