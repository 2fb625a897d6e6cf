/*
 * An id-name pair set once by the constructor: an int id and the text shown for it.
 */
package org.cyririo.ghollakyar.Model;

public class GhollakTakhlieTypeViewModel {
    public int GhollakTakhlieTypeId;
    public String GhollakTakhlieTypeName;

    public GhollakTakhlieTypeViewModel(int ghollakTakhlieTypeId, String ghollakTakhlieTypeName) {
        GhollakTakhlieTypeId = ghollakTakhlieTypeId;
        GhollakTakhlieTypeName = ghollakTakhlieTypeName;
    }
}
