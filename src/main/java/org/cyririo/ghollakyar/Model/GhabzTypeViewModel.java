/*
 * An id-name pair for a type, with both public fields set by the constructor.
 */
package org.cyririo.ghollakyar.Model;

public class GhabzTypeViewModel {
    public int GhabzTypeId;
    public String GhabzTypeName;

    public GhabzTypeViewModel(int ghabzTypeId, String ghabzTypeName) {
        GhabzTypeId = ghabzTypeId;
        GhabzTypeName = ghabzTypeName;
    }
}
