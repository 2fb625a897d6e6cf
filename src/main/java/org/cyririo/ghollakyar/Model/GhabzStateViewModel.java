/*
 * An id-name pair for a state, plus a private selected flag that starts false and changes only
 * through setSelected.
 */
package org.cyririo.ghollakyar.Model;

public class GhabzStateViewModel {
    public int GhabzStateId;
    public String GhabzStateName;

    public GhabzStateViewModel(int ghabzStateId, String ghabzStateName) {
        GhabzStateId = ghabzStateId;
        GhabzStateName = ghabzStateName;
    }

    /**
     * The constructor does not set this flag, so every new instance is unselected until
     * setSelected(true) is called.
     */
    private boolean selected;

    public String getGhabzStateName() {
        return GhabzStateName;
    }

    public int getGhabzStateId() {
        return GhabzStateId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
