/*
 * A named group of tags, collapsed by default, with a needExpand flag that starts true.
 */
package com.oblarel.thailand.data.hotelsearch;

import java.util.List;

public class SearchGroup {
    public String groupName;
    public List<TagItem> tags;

    public boolean expanded = false;
    public boolean needExpand = true;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
