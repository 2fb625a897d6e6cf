package org.cyririo.ghollakyar.NewPOS;

/** The extras of one broadcast from the POS service, as NEWPOS_BroadCast reads them. */
public class NEWPOS_Response {
    public String compName;
    public String ER;
    public String TO;
    public String SC;
    public String BR;
    public String CP;
    public String PS;
    public String MI;
    public String RS;
    public String[] GI;
    public String TS;
    public String TF;
    public String GC;
    public String _RRN;
}
