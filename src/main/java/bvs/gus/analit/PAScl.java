/*
 * Static helpers that pick one of five string code slots and a rate for it, plus two checks used
 * before automatic processing. SclCalc_Kurs12 is the main path. It calls SclCalc_ValCur and
 * SclCalc_ValBas, which each turn a code string into a slot number by trimmed exact match, or fall
 * back to a passed-in slot when the code is empty. It then reads the rate for that pair of slots
 * from its Curs1_Kurs_2..5 arguments. No state is shared; every input arrives as an argument, and
 * ToiZaks_Auto_VerArt is the only method that touches the database, through the caller's
 * connection.
 */
package bvs.gus.analit;

/**
 * Holds no instance state; every method is static, so the public constructor is not needed to call
 * them.
 */
public class PAScl
{

  public PAScl ()
  {
  }

  /**
   * Scales by 10^nDecimalPlaces, rounds with Math.rint, which sends exact halves to the even
   * neighbour, and scales back: Round(1.25, 1) gives 12.5 -> 12.0 -> 1.2, not 1.3. A negative
   * place count rounds to tens or hundreds, so Round(1234, -2) gives 1200. Inputs are binary
   * doubles, so 2.675 to two places becomes 267.4999... and gives 2.67.
   */
  public static double Round ( double nExpression, int nDecimalPlaces )
  {
    return Math.rint( nExpression * Math.pow( 10, nDecimalPlaces ) ) / Math.pow( 10, nDecimalPlaces );
  }


    /**
     * Returns how many of the five slots hold a non-blank code, from 0 to 5, and a slot of only
     * spaces counts as empty. Each argument is dereferenced, so a null slot throws
     * NullPointerException instead of counting as empty.
     */
    public static int SclCalc_IsMultiValut(
            String ScladSet_cValut_1,
            String ScladSet_cValut_2,
            String ScladSet_cValut_3,
            String ScladSet_cValut_4,
            String ScladSet_cValut_5)
    {
        int lfm_MultiValut;

        lfm_MultiValut = 0;
        if (ScladSet_cValut_1.trim().length() != 0)
        {
            lfm_MultiValut = lfm_MultiValut + 1;
        }
        if (ScladSet_cValut_2.trim().length() != 0)
        {
            lfm_MultiValut = lfm_MultiValut + 1;
        }
        if (ScladSet_cValut_3.trim().length() != 0)
        {
            lfm_MultiValut = lfm_MultiValut + 1;
        }
        if (ScladSet_cValut_4.trim().length() != 0)
        {
            lfm_MultiValut = lfm_MultiValut + 1;
        }
        if (ScladSet_cValut_5.trim().length() != 0)
        {
            lfm_MultiValut = lfm_MultiValut + 1;
        }
        return lfm_MultiValut;
    }


    /**
     * A non-empty code is trimmed and compared exactly, case included, with each trimmed slot in
     * order 1..5; the first equal slot wins, and an unmatched code also yields 1. The length test
     * is on the untrimmed string, so "  " enters the matching branch as "" and picks the first
     * blank slot: slots "A","","B" give 2, and 1 when no slot is blank.
     */
    public static int SclCalc_ValCur(
            String ccValCur,
            String ScladSet_cValut_1,
            String ScladSet_cValut_2,
            String ScladSet_cValut_3,
            String ScladSet_cValut_4,
            String ScladSet_cValut_5,
            int    ScladSet_cValtGlob,
            int    ScladSet_ciValCur,
            int    SclStWrk_iValCur,
            int    FLG_GLVAL)
    {
        String Trim_ScladSet_cValut_1;
        String Trim_ScladSet_cValut_2;
        String Trim_ScladSet_cValut_3;
        String Trim_ScladSet_cValut_4;
        String Trim_ScladSet_cValut_5;
        String cValCur;
        int    Len_ccValCur;
        int    iiValCur;

        Trim_ScladSet_cValut_1 = "";
        Trim_ScladSet_cValut_2 = "";
        Trim_ScladSet_cValut_3 = "";
        Trim_ScladSet_cValut_4 = "";
        Trim_ScladSet_cValut_5 = "";
        cValCur = "";
        Len_ccValCur = 0;
        iiValCur = 0;

        Len_ccValCur = ccValCur.length();

        Trim_ScladSet_cValut_1 = ScladSet_cValut_1.trim();
        Trim_ScladSet_cValut_2 = ScladSet_cValut_2.trim();
        Trim_ScladSet_cValut_3 = ScladSet_cValut_3.trim();
        Trim_ScladSet_cValut_4 = ScladSet_cValut_4.trim();
        Trim_ScladSet_cValut_5 = ScladSet_cValut_5.trim();

        if (Len_ccValCur > 0)
        {
            cValCur = ccValCur.trim();

            if (cValCur.equals(Trim_ScladSet_cValut_1)) { iiValCur = 1; }
            else if (cValCur.equals(Trim_ScladSet_cValut_2)) { iiValCur = 2; }
            else if (cValCur.equals(Trim_ScladSet_cValut_3)) { iiValCur = 3; }
            else if (cValCur.equals(Trim_ScladSet_cValut_4)) { iiValCur = 4; }
            else if (cValCur.equals(Trim_ScladSet_cValut_5)) { iiValCur = 5; }
            else { iiValCur = 1; }
        }
        else
        {
            // Only an empty ccValCur reaches here. ScladSet_ciValCur is used when both flags equal
            // 1, otherwise SclStWrk_iValCur; either is returned unchecked, so it may lie outside
            // 1–5.
            if (ScladSet_cValtGlob == 1 && FLG_GLVAL == 1)
            {
                iiValCur = ScladSet_ciValCur;
            }
            else
            {
                iiValCur = SclStWrk_iValCur;
            }
        }

        return iiValCur;
    }


    /**
     * Matches the same way as SclCalc_ValCur, with 1 for an unmatched code and the first blank
     * slot for an all-space code; an empty ccValBas returns ScladSet_ciValBas as given, with no
     * flag check.
     */
    public static int SclCalc_ValBas(
            String ccValBas,
            String ScladSet_cValut_1,
            String ScladSet_cValut_2,
            String ScladSet_cValut_3,
            String ScladSet_cValut_4,
            String ScladSet_cValut_5,
            int    ScladSet_ciValBas)
    {
        String Trim_ScladSet_cValut_1;
        String Trim_ScladSet_cValut_2;
        String Trim_ScladSet_cValut_3;
        String Trim_ScladSet_cValut_4;
        String Trim_ScladSet_cValut_5;
        String cValBas;
        int    Len_ccValBas;
        int    iiValBas;

        Trim_ScladSet_cValut_1 = "";
        Trim_ScladSet_cValut_2 = "";
        Trim_ScladSet_cValut_3 = "";
        Trim_ScladSet_cValut_4 = "";
        Trim_ScladSet_cValut_5 = "";
        cValBas = "";
        Len_ccValBas = 0;
        iiValBas = 0;

        Len_ccValBas = ccValBas.length();

        Trim_ScladSet_cValut_1 = ScladSet_cValut_1.trim();
        Trim_ScladSet_cValut_2 = ScladSet_cValut_2.trim();
        Trim_ScladSet_cValut_3 = ScladSet_cValut_3.trim();
        Trim_ScladSet_cValut_4 = ScladSet_cValut_4.trim();
        Trim_ScladSet_cValut_5 = ScladSet_cValut_5.trim();

        if (Len_ccValBas > 0)
        {
            cValBas = ccValBas.trim();

            if (cValBas.equals(Trim_ScladSet_cValut_1)) { iiValBas = 1; }
            else if (cValBas.equals(Trim_ScladSet_cValut_2)) { iiValBas = 2; }
            else if (cValBas.equals(Trim_ScladSet_cValut_3)) { iiValBas = 3; }
            else if (cValBas.equals(Trim_ScladSet_cValut_4)) { iiValBas = 4; }
            else if (cValBas.equals(Trim_ScladSet_cValut_5)) { iiValBas = 5; }
            else { iiValBas = 1; }
        }
        else
        {
            iiValBas = ScladSet_ciValBas;
        }

        return iiValBas;
    }


    /**
     * Resolves the current slot from Curs2_ccValCur and the base slot from Curs1_ccValBas against
     * the same five slot codes, then picks a rate from the table below.
     */
    public static double SclCalc_Kurs12(
        String Curs2_ccValCur,
        String Curs1_ccValBas,
        String ScladSet_cValut_1,
        String ScladSet_cValut_2,
        String ScladSet_cValut_3,
        String ScladSet_cValut_4,
        String ScladSet_cValut_5,
        int    ScladSet_cValtGlob,
        int    ScladSet_ciValCur,
        int    SclStWrk_iValCur,
        int    FLG_GLVAL,
        int    ScladSet_ciValBas,
        double Curs1_Kurs_2,
        double Curs1_Kurs_3,
        double Curs1_Kurs_4,
        double Curs1_Kurs_5)
    {
        int    iiValBas;
        int    iiValCur;
        double iKurs;

        iiValBas = 0;
        iiValCur = 0;
        iKurs = 0;

        iiValCur = PAScl.SclCalc_ValCur(
           Curs2_ccValCur,
           ScladSet_cValut_1,
           ScladSet_cValut_2,
           ScladSet_cValut_3,
           ScladSet_cValut_4,
           ScladSet_cValut_5,
           ScladSet_cValtGlob,
           ScladSet_ciValCur,
           SclStWrk_iValCur,
           FLG_GLVAL);


        iiValBas = PAScl.SclCalc_ValBas(
          Curs1_ccValBas,
          ScladSet_cValut_1,
          ScladSet_cValut_2,
          ScladSet_cValut_3,
          ScladSet_cValut_4,
          ScladSet_cValut_5,
          ScladSet_ciValBas);

        // Equal slots give 1. Otherwise the rate belongs to whichever slot is not 1, and when
        // neither is 1 it belongs to the current slot: base 3 with current 1 gives Curs1_Kurs_3,
        // and base 3 with current 4 gives Curs1_Kurs_4. Slot 1 never selects a rate of its own. A
        // fallback slot outside 1–5 matches no case and leaves 0.
        switch (iiValBas)
        {
            case 1:
                if (iiValCur == 1) { iKurs = 1 ; }
                if (iiValCur == 2) { iKurs = Curs1_Kurs_2; }
                if (iiValCur == 3) { iKurs = Curs1_Kurs_3; }
                if (iiValCur == 4) { iKurs = Curs1_Kurs_4; }
                if (iiValCur == 5) { iKurs = Curs1_Kurs_5; }
                break;
            case 2:
                if (iiValCur == 1) { iKurs = Curs1_Kurs_2; }
                if (iiValCur == 2) { iKurs = 1; }
                if (iiValCur == 3) { iKurs = Curs1_Kurs_3; }
                if (iiValCur == 4) { iKurs = Curs1_Kurs_4; }
                if (iiValCur == 5) { iKurs = Curs1_Kurs_5; }
                break;
            case 3:
                if (iiValCur == 1) { iKurs = Curs1_Kurs_3; }
                if (iiValCur == 2) { iKurs = Curs1_Kurs_2; }
                if (iiValCur == 3) { iKurs = 1; }
                if (iiValCur == 4) { iKurs = Curs1_Kurs_4; }
                if (iiValCur == 5) { iKurs = Curs1_Kurs_5; }
                break;
            case 4:
                if (iiValCur == 1) { iKurs = Curs1_Kurs_4; }
                if (iiValCur == 2) { iKurs = Curs1_Kurs_2; }
                if (iiValCur == 3) { iKurs = Curs1_Kurs_3; }
                if (iiValCur == 4) { iKurs = 1; }
                if (iiValCur == 5) { iKurs = Curs1_Kurs_5; }
                break;
            case 5:
                if (iiValCur == 1) { iKurs = Curs1_Kurs_5; }
                if (iiValCur == 2) { iKurs = Curs1_Kurs_2; }
                if (iiValCur == 3) { iKurs = Curs1_Kurs_3; }
                if (iiValCur == 4) { iKurs = Curs1_Kurs_4; }
                if (iiValCur == 5) { iKurs = 1; }
                break;
        }

        return iKurs;
    }


    /* Returns 1 if the article's class category matches, 0 if not, 2 on error. */
    public static int ToiZaks_Auto_VerArt(
        java.sql.Connection con,
        String cArtcode,
        String Categor_ToiZaks
        ) throws java.sql.SQLException, Exception
    {
        java.sql.PreparedStatement Stmt1;
        java.sql.ResultSet rs1;
        int llRetVal;

        // Prepared before the try, so a failure here propagates to the caller instead of becoming
        // 2; the category is reached through the article's Class column.
        Stmt1 = con.prepareStatement(
            "SELECT CHAR(NameClSc.Categor) "+
            "FROM Tovar INNER JOIN NameClSc ON Tovar.Class = NameClSc.Class "+
            "WHERE Tovar.Artcode = ?");
        llRetVal = 0;
        rs1 = null;

        try
        {
            Stmt1.setString(1, cArtcode);
            rs1 = Stmt1.executeQuery();

            // No row for the article leaves 0. Both sides are trimmed, so trailing padding does
            // not matter, but case does; a NULL category makes getString return null, and the
            // resulting NullPointerException is caught below as 2.
            if (rs1.next())
            {
                if (rs1.getString(1).trim().equals(Categor_ToiZaks.trim()))
                {
                    llRetVal = 1;
                }
                else
                {
                    llRetVal = 0;
                }
            }
            if (rs1 != null) { rs1.close(); }
        }
        catch (java.sql.SQLException ex)
        {
            llRetVal = 2;
        }
        catch(Exception ex)
        {
            llRetVal = 2;
        }
        finally
        {
            // Closing the statement also closes rs1 when an exception left it open.
            Stmt1.close();
        }

        return llRetVal;
    }


    /* For the "IP" version only invoice numbers with one of these prefixes qualify. */
    public static int ToiZaks_Auto_VerOnakld(
        String PROGRAM_VER,
        String cNonk
        )
    {
        String c1;
        String c2;
        String c3;
        String c4;
        String c5;
        String c6;
        String c7;
        String c8;
        String c9;
        String c10;
        String c11;
        String c12;
        int llRetVal;

        // Compared ignoring case, so "ip" also qualifies; every other version returns 1 without
        // looking at cNonk.
        if (PROGRAM_VER.equalsIgnoreCase("IP"))
        {
            llRetVal = 0;

            // There are twelve patterns, some written with Unicode escapes. Each is searched for
            // anywhere in cNonk with indexOf, not only at its start, so "X-M-1" qualifies through
            // "M-". Matching is case-sensitive, and a later hit only sets 1 again.
            c1 = "M-";
            c2 = "\u041c-";
            c3 = "M\u0411-";
            c4 = "\u041c\u0411-";
            c5 = "P-";
            c6 = "\u0420-";
            c7 = "P\u0411-";
            c8 = "\u0420\u0411-";
            c9 = "MT-";
            c10 = "M\u0422-";
            c11 = "\u041cT-";
            c12 = "\u041c\u0422-";

            if (cNonk.indexOf(c1) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c2) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c3) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c4) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c5) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c6) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c7) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c8) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c9) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c10) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c11) != -1) { llRetVal = 1; }
            if (cNonk.indexOf(c12) != -1) { llRetVal = 1; }

            return llRetVal;
        }
        else
        {
            return 1;
        }
    }

}
