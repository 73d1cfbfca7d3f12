/*
 * A checked exception whose text is either a string supplied by the caller or one of forty-two
 * fixed strings chosen by an int code. The text is kept in its own field and exposed only through
 * toString. Nothing is passed to the Exception superclass, so getMessage() returns null for every
 * instance.
 */
package bvs.gus.analit;

public class PEdeleteError extends Exception 
{
    static final long serialVersionUID = 1L;
    /**
     * Set once by a constructor and returned unchanged by toString; it is null if the string
     * constructor receives null.
     */
    private String message;

    /**
     * Instance fields are initialised before either constructor body runs, so the switch always
     * reads them filled. Code n picks field sn, so inserting or renumbering a field shifts which
     * text an existing code produces.
     */
    private String s1 = "cNODELFIRM_LOC";
    private String s2 = "cFIRMLAST_LOC";
    private String s3 = "cNODELKAGENTINK_LOC";
    private String s4 = "cNODELKAGENTONK_LOC";
    private String s5 = "cNODELKAGENTVSC_LOC";
    private String s6 = "cNODELKAGENTPLS_LOC";
    private String s7 = "cNODELKAGENTCAS_LOC";
    private String s8 = "cNODELKAGENTCNT_LOC";
    private String s9 = "cNODELKAGENTCNTF_LOC";
    private String s10 = "cNODELKAGENTAKT_LOC";
    private String s11 = "cNODELKAGENTSCHFO_LOC";
    private String s12 = "cNODELKAGENTSTRFIRM_LOC";
    private String s13 = "cNODELKAGENTPERCARD_LOC";
    private String s14 = "cNODELNAMECASS_LOC";
    private String s15 = "cNODELSCLADSET2_LOC";
    private String s16 = "cNODELWORKSTP_LOC";
    private String s17 = "cERRVSCHETSACCEPT1_LOC";
    private String s18 = "cNODELVSCHETS1_LOC";
    private String s19 = "cNODELVSCHETS2_LOC";
    private String s20 = "cERRVSCHETSACCEPT4_LOC";
    private String s21 = "cERR_SAVE";
    private String s22 = "cINSERRSCLADSET_LOC";
    private String s23 = "cNODELWORKSST_LOC";
    private String s24 = "cNODELWORKSST2_LOC";
    private String s25 = "cNODELWORKSST3_LOC";
    private String s26 = "cNODELWORKSST4_LOC";
    private String s27 = "cNODELWORKSST5_LOC";
    private String s28 = "cNODELWORKSST6_LOC";
    private String s29 = "cNODELART_LOC";
    private String s30 = "cNODELARTONK_LOC";
    private String s31 = "cNODELARTVSC_LOC";
    private String s32 = "cNODELARTTOV_LOC";
    private String s33 = "cNODELARTTOI_LOC";
    private String s34 = "cNODELARTSTR_LOC";
    private String s35 = "cFIRMEXIST_LOC";
    private String s36 = "cNODELSTRFIRMPERCARD_LOC";
    private String s37 = "cERRVSCHETSACCEPT5_LOC";
    private String s38 = "cNODELART1_LOC";
    private String s39 = "cNODELINAKLD3_LOC";
    private String s40 = "cNODELONAKLD1_LOC";
    private String s41 = "cNODELAKT1_LOC";
    private String s42 = "cNODELNAMETOV1_LOC";
    

    public PEdeleteError(String s) 
    {
        message = s;
    }
    
    /**
     * Codes 1–42 map one to one onto s1..s42, so 21 gives "cERR_SAVE"; 0, negative codes and
     * anything above 42 give "Unhandled Error".
     */
    public PEdeleteError(int err)
    {
      switch(err)
      {
        case 1: message = s1; break;
        case 2: message = s2; break;
        case 3: message = s3; break;
        case 4: message = s4; break;
        case 5: message = s5; break;
        case 6: message = s6; break;
        case 7: message = s7; break;
        case 8: message = s8; break;
        case 9: message = s9; break;
        case 10: message = s10; break;
        case 11: message = s11; break;
        case 12: message = s12; break;
        case 13: message = s13; break;
        case 14: message = s14; break;
        case 15: message = s15; break;
        case 16: message = s16; break;
        case 17: message = s17; break;
        case 18: message = s18; break;
        case 19: message = s19; break;
        case 20: message = s20; break;
        case 21: message = s21; break;
        case 22: message = s22; break;
        case 23: message = s23; break;
        case 24: message = s24; break;
        case 25: message = s25; break;
        case 26: message = s26; break;
        case 27: message = s27; break;
        case 28: message = s28; break;
        case 29: message = s29; break;
        case 30: message = s30; break;
        case 31: message = s31; break;
        case 32: message = s32; break;
        case 33: message = s33; break;
        case 34: message = s34; break;
        case 35: message = s35; break;
        case 36: message = s36; break;
        case 37: message = s37; break;
        case 38: message = s38; break;
        case 39: message = s39; break;
        case 40: message = s40; break;
        case 41: message = s41; break;
        case 42: message = s42; break;
        default: message = "Unhandled Error"; break;
      }
    }
    
    /**
     * Returns only the stored text, without the class name that Throwable.toString would prepend,
     * so printing the exception or its stack trace shows just that text.
     */
    @Override
    public String toString() 
    {
        return message;
    }
}
