/*
 * An id-name pair for a month type with a checked flag.
 */
package org.cyririo.ghollakyar.Model;

public class MonthTypeViewModel {
    public int MonthTypeId;
    public String MonthTypeName;
    /**
     * Not a constructor argument, so it starts false on every new instance.
     */
    public boolean isChecked;

    public MonthTypeViewModel(int monthTypeId, String monthTypeName) {
        this.MonthTypeId = monthTypeId;
        this.MonthTypeName = monthTypeName;
    }
}
