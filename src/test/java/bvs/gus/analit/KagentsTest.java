/*
 * Tests kagents_save, kagents_del, kaschets_save and kaschets_del, including the addressee flag
 * KaTypeFr and the removal of per-firm settings. The two save helpers build long CALL statements
 * where only a few arguments vary. firmSettings seeds one row per settings table for a firm, and
 * firmSettingsLeft reads those tables back. Refusals come back as output values rather than
 * exceptions: PERR names the error group, and ERRORMESSAGE or DELERRORMESSAGE gives a message key.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Contragents, the addressee (firm) flag, and their bank accounts. */
class KagentsTest extends StandInTest {
    /**
     * Varies the code, name, flag typeFr, discount skidka, firm, old name, previous flag
     * typeFrOld, noUsedDb and add flag. skidka is passed as text and converted by the procedure,
     * which is why non-numeric text fails.
     */
    private Map<String, String> kagentsSave(String kacode, String name, int typeFr, String skidka, String firm,
            String oldName, int typeFrOld, int noUsedDb, int addRec) throws Exception {
        return call("CALL kagents_save('" + kacode + "', '" + name + "', 'short', " + typeFr + ", 1, 0, 'Moscow',"
            + " 'Street 1', '123', '456', '', 2, '" + skidka + "', '18', '101000', 'Box 1', 'Ivanov', '495', '1',"
            + " 'a@b.c', 'Director', 'Head', 'Accountant', 'c1', 'a1', 'RUB', 1, 'x', 'logo.png', '1.5', '2',"
            + " 'P1', 'P2', 'P3', 2, 'L1', '" + firm + "', '" + oldName + "', 'PE', 'PR', 'RA', " + typeFrOld
            + ", 'ADM', " + noUsedDb + ", 'ALL', " + addRec + ", 'U1')");
    }

    /**
     * Seeds one row for user U1 in each of UsForms, UsGrids, UsMenu and UsLevs, and one ScladSet
     * row, all keyed by the firm code.
     */
    private void firmSettings(String firm) throws Exception {
        sql("INSERT INTO UsForms (Usfcode, Uscode, Firm) VALUES ('s" + firm + "', 'U1', '" + firm + "')",
            "INSERT INTO UsGrids (UGrcode, Usfcode) VALUES ('g" + firm + "', 's" + firm + "')",
            "INSERT INTO UsMenu (UMnCode, UsCode, MnCode, Firm) VALUES ('m" + firm + "', 'U1', 'M1', '" + firm + "')",
            "INSERT INTO UsLevs (ULcode, Uscode, Level, Firm) VALUES ('l" + firm + "', 'U1', 'L1', '" + firm + "')",
            "INSERT INTO ScladSet (Sclscode, Firm, Level) VALUES ('c" + firm + "', '" + firm + "', 'L1')");
    }

    /**
     * Returns the firm of each table, or the form key for UsGrids. For example, F2/sF2/F2/F2/F2
     * means only firm F2's settings remain.
     */
    private String firmSettingsLeft() throws Exception {
        return values("SELECT Firm FROM UsForms ORDER BY 1") + "/" + values("SELECT Usfcode FROM UsGrids ORDER BY 1")
            + "/" + values("SELECT Firm FROM UsMenu ORDER BY 1") + "/" + values("SELECT Firm FROM UsLevs ORDER BY 1")
            + "/" + values("SELECT Firm FROM ScladSet ORDER BY 1");
    }

    @Test
    void kagentsSaveAddsAndEdits() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')");

        // An empty code with add flag 1 generates code 1. Skidka 12.5 and K_Pr 1.5 are stored with
        // two decimals, and Scode stays null.
        assertEquals("{PERR=00000, CODE=1, RETVAL=1}", kagentsSave("", "Horns", 0, "12.5", "F1", "", 0, 0, 1).toString());
        assertEquals("[{NAMEFIRM=Horns, SKIDKA=12.50, SCODE=null, CITCODE=c1, K_PR=1.50}]",
            rows("SELECT Namefirm, Skidka, Scode, Citcode, K_Pr FROM Kagents").toString());
        assertEquals("0,1", values("SELECT Kagents FROM UserReq ORDER BY Emp_id"));

        sql("UPDATE UserReq SET Kagents = 0");
        // Renaming Horns to Hooves raises six flags for U2: Kagents, Inakld, Onakld, Vschets, Cass
        // and Platps. The query sums them, so 6 means all six are set.
        assertEquals("{PERR=00000, CODE=1, RETVAL=1}", kagentsSave("1", "Hooves", 0, "5", "F1", "Horns", 0, 0, 0).toString());
        assertEquals("Hooves,5.00", values("SELECT Namefirm FROM Kagents") + "," + values("SELECT Skidka FROM Kagents"));
        String renameFlags = "SELECT Kagents + Inakld + Onakld + Vschets + Cass + Platps FROM UserReq ORDER BY Emp_id";
        assertEquals("0,6", values(renameFlags));

        sql("UPDATE UserReq SET (Kagents, Inakld, Onakld, Vschets, Cass, Platps) = (0, 0, 0, 0, 0, 0)");
        // An old name that differs only in case and a trailing space counts as unchanged, so no
        // flag is raised at all.
        kagentsSave("1", "Hooves", 0, "5", "F1", "hooves ", 0, 0, 0);
        assertEquals("0,0", values(renameFlags));
    }

    @Test
    void aNonNumericSkidkaFailsAndRollsBack() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U2')");
        // A non-numeric discount fails with SQLSTATE 22018. Neither the contragent nor U2's flag
        // remains.
        Map<String, String> result = kagentsSave("", "Horns", 0, "much", "F1", "", 0, 0, 1);
        assertEquals("22018", result.get("PERR").substring(0, 5));
        assertEquals("", values("SELECT Kacode FROM Kagents"));
        assertEquals("0", values("SELECT Kagents FROM UserReq"));
    }

    @Test
    void becomingAFirmCopiesOneScladSetRowAndOpensItToTheAdministrator() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U2')",
            "INSERT INTO ScladSet (Sclscode, Firm, Level, Valut_1, Nds, Nink) VALUES ('s0', 'F0', 'L0', 'RUB', 18, '77')");

        // Saving with typeFr 1 copies the single existing ScladSet row to firm F1 and level L1,
        // keeping Valut_1 and Nds but setting Nink to 1. It also gives user ADM an enabled UsFirms
        // row for the new contragent.
        assertEquals("00000", kagentsSave("", "Horns", 1, "0", "F1", "", 0, 0, 1).get("PERR"));
        assertEquals("[{FIRM=F0, LEVEL=L0, VALUT_1=RUB, NDS=18.00, NINK=77}, {FIRM=F1, LEVEL=L1, VALUT_1=RUB, NDS=18.00, NINK=1}]",
            rows("SELECT Firm, Level, Valut_1, Nds, Nink FROM ScladSet ORDER BY Firm").toString());
        assertEquals("[{USCODE=ADM, KACODE=1, ENABLED=1}]", rows("SELECT Uscode, Kacode, Enabled FROM UsFirms").toString());
        assertEquals("1", values("SELECT ScladSet FROM UserReq"));
    }

    @Test
    void aFirmWithAnAddresseeRefusesASecondOne() throws Exception {
        sql("INSERT INTO Kagents (Kacode, KaTypeFr, Firm, Namefirm) VALUES ('k1', 1, 'F1', 'First')",
            "INSERT INTO Kagents (Kacode, KaTypeFr, Firm, Namefirm) VALUES ('k2', 0, 'F1', 'Second')");

        // k1 is already the addressee of firm F1, so making k2 one as well is refused with
        // cFIRMEXIST_LOC, and k2 keeps KaTypeFr 0.
        assertEquals("{PERR=KAGENTS_ERROR, SQLSTATE=00000, ERRORMESSAGE=cFIRMEXIST_LOC, RETVAL=1}",
            kagentsSave("k2", "Second", 1, "0", "F1", "Second", 0, 1, 0).toString());
        assertEquals("0", values("SELECT KaTypeFr FROM Kagents WHERE Kacode = 'k2'"));
    }

    @Test
    void ceasingToBeAFirmRemovesItsSettingsUnlessItIsTheLast() throws Exception {
        sql("INSERT INTO Kagents (Kacode, KaTypeFr, Firm, Namefirm) VALUES ('k1', 1, 'F1', 'First')",
            "INSERT INTO UsFirms (UFcode, Uscode, Kacode) VALUES ('u1', 'U1', 'k1')");
        firmSettings("F1");

        // k1 is the only addressee, so clearing its flag is refused with cFIRMLAST_LOC and
        // KaTypeFr stays 1.
        assertEquals("{PERR=KAGENTS_ERROR, SQLSTATE=00000, ERRORMESSAGE=cFIRMLAST_LOC, RETVAL=1}",
            kagentsSave("k1", "First", 0, "0", "F1", "First", 1, 1, 0).toString());
        assertEquals("1", values("SELECT KaTypeFr FROM Kagents"));

        sql("INSERT INTO Kagents (Kacode, KaTypeFr, Firm, Namefirm) VALUES ('k2', 1, 'F2', 'Second')");
        firmSettings("F2");
        // Once firm F2 exists, clearing k1's flag succeeds. Its Firm becomes ALL, its UsFirms row
        // is deleted, and every F1 settings row goes while F2's stay.
        assertEquals("00000", kagentsSave("k1", "First", 0, "0", "F1", "First", 1, 1, 0).get("PERR"));
        assertEquals("0,ALL", values("SELECT KaTypeFr FROM Kagents WHERE Kacode = 'k1'")
            + "," + values("SELECT Firm FROM Kagents WHERE Kacode = 'k1'"));
        assertEquals("", values("SELECT Kacode FROM UsFirms"));
        assertEquals("F2/sF2/F2/F2/F2", firmSettingsLeft());
    }

    @Test
    void ceasingToBeAFirmWritesNothingWhenTheDatabaseUsesFirms() throws Exception {
        sql("INSERT INTO Kagents (Kacode, KaTypeFr, Firm, Namefirm) VALUES ('k1', 1, 'F1', 'First')",
            "INSERT INTO Kagents (Kacode, KaTypeFr, Firm, Namefirm) VALUES ('k2', 1, 'F2', 'Second')");
        firmSettings("F1");

        // With noUsedDb 0, the same change writes nothing, not even the new name. The reply is
        // CODE k1 with RETVAL 0.
        assertEquals("{PERR=00000, CODE=k1, RETVAL=0}", kagentsSave("k1", "Renamed", 0, "0", "F1", "First", 1, 0, 0).toString());
        assertEquals("First,1", values("SELECT Namefirm FROM Kagents WHERE Kacode = 'k1'")
            + "," + values("SELECT KaTypeFr FROM Kagents WHERE Kacode = 'k1'"));
        assertEquals("F1/sF1/F1/F1/F1", firmSettingsLeft());
    }

    @Test
    void kagentsDelDeletesTheContragentWithItsAccountsAndLinks() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')",
            "INSERT INTO Kagents (Kacode, KaTypeFr, Firm) VALUES ('k1', 1, 'F1'), ('k2', 1, 'F2')",
            "INSERT INTO KaSchets (Scode, Kacode) VALUES ('a1', 'k1'), ('a2', 'k2')",
            "INSERT INTO UsFirms (UFcode, Uscode, Kacode) VALUES ('u1', 'U1', 'k1'), ('u2', 'U1', 'k2')");
        firmSettings("F1");
        firmSettings("F2");

        // Deleting firm k1 also removes its account a1, its UsFirms link and all F1 settings, and
        // raises U2's StrFirm and ScladSet flags.
        assertEquals("{PERR=00000, RETVAL=1}", call("CALL kagents_del('k1', 1, 'F1', 1, 'U1')").toString());
        assertEquals("k2/a2/k2", values("SELECT Kacode FROM Kagents") + "/" + values("SELECT Scode FROM KaSchets")
            + "/" + values("SELECT Kacode FROM UsFirms"));
        assertEquals("F2/sF2/F2/F2/F2", firmSettingsLeft());
        assertEquals("0,1", values("SELECT StrFirm FROM UserReq ORDER BY Emp_id"));
        assertEquals("0,1", values("SELECT ScladSet FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void kagentsDelRefusals() throws Exception {
        // k1 is the only firm, k2 is used in StrFirm and k3 in PerCard. Each delete below is
        // refused with its own message key.
        sql("INSERT INTO Kagents (Kacode, KaTypeFr, Firm) VALUES ('k1', 1, 'F1'), ('k2', 0, 'F1'), ('k3', 0, 'F1')",
            "INSERT INTO StrFirm (Kacode) VALUES ('k2'), ('k2')", "INSERT INTO PerCard (Kacode) VALUES ('k3'), ('k3')");

        assertEquals("{PERR=DEL_ERROR, DELERRORMESSAGE=cFIRMLAST_LOC, RETVAL=1}", call("CALL kagents_del('k1', 1, 'F1', 1, 'U1')").toString());
        assertEquals("cNODELKAGENTSTRFIRM_LOC", call("CALL kagents_del('k2', 0, 'F1', 1, 'U1')").get("DELERRORMESSAGE"));
        assertEquals("cNODELKAGENTPERCARD_LOC", call("CALL kagents_del('k3', 0, 'F1', 1, 'U1')").get("DELERRORMESSAGE"));
        // With the fourth argument 0 the call succeeds with RETVAL 0, and still none of the three
        // contragents is deleted.
        assertEquals("{PERR=00000, RETVAL=0}", call("CALL kagents_del('k1', 1, 'F1', 0, 'U1')").toString());
        assertEquals("k1,k2,k3", values("SELECT Kacode FROM Kagents ORDER BY 1"));
    }

    /**
     * Varies the account code, contragent, name, default flag, active flag and add flag. The other
     * fields are fixed, and the check below expects Bnkcode and Strecode to be stored as null.
     */
    private Map<String, String> kaschetsSave(String scode, String kacode, String name, int defaultSch, int active,
            int addRec) throws Exception {
        return call("CALL kaschets_save('" + scode + "', '" + name + "', '" + kacode + "', '40702', '30101', 'Bank',"
            + " 'Moscow', '044', '7700', 'ok', 'okpo', 'more', 'L1', 'F1', 'np', 'RUB', " + defaultSch + ", 'a1', '',"
            + " 'c1', ' ', '12', 'kpp', " + active + ", '2024-03-01', 'Street 1', " + addRec + ", 'U1')");
    }

    @Test
    void kaschetsSaveAddsEditsAndSetsTheDefaultAccount() throws Exception {
        // Documents and orders of k1 are seeded with empty, single-space or other KaScode values.
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')", "INSERT INTO Kagents (Kacode) VALUES ('k1')",
            "INSERT INTO Inakld (Inkcode, Postcode) VALUES ('i1', 'k1')", "INSERT INTO Onakld (Onkcode, Clcode) VALUES ('o1', 'k1')",
            "INSERT INTO Vschets (Clcode) VALUES ('k1')", "INSERT INTO ToiZaks (Kacode, KaScode) VALUES ('k1', ' '), ('k1', 'x')",
            "INSERT INTO TovZaks (Kacode, KaScode) VALUES ('k1', '')", "INSERT INTO Zakazs (Kacode, KaScode) VALUES ('k1', '')");

        // Adding default account 1 makes it k1's Scode and writes it into k1's Inakld, Onakld,
        // Vschets, TovZaks and Zakazs rows whose KaScode was blank. The ToiZaks row holding x
        // keeps it.
        assertEquals("{PERR=00000, CODE=1}", kaschetsSave("", "k1", "Main", 1, 1, 1).toString());
        assertEquals("[{SCHNAME=Main, BNKCODE=null, CITCODE=c1, STRECODE=null, DATECH=2024-03-01}]",
            rows("SELECT SchName, Bnkcode, Citcode, Strecode, DateCh FROM KaSchets").toString());
        assertEquals("1", values("SELECT Scode FROM Kagents"));
        assertEquals("1/1/1/1,x/1/1", values("SELECT KaScode FROM Inakld") + "/" + values("SELECT KaScode FROM Onakld")
            + "/" + values("SELECT KaScode FROM Vschets") + "/" + values("SELECT KaScode FROM ToiZaks ORDER BY 1")
            + "/" + values("SELECT KaScode FROM TovZaks") + "/" + values("SELECT KaScode FROM Zakazs"));
        assertEquals("0,1", values("SELECT KaSchets FROM UserReq ORDER BY Emp_id"));
        assertEquals("0,1", values("SELECT Kagents FROM UserReq ORDER BY Emp_id"));

        // Editing the account with active 0 clears k1's default account, although the default flag
        // is still 1.
        assertEquals("{PERR=00000, CODE=1}", kaschetsSave("1", "k1", "Closed", 1, 0, 0).toString());
        assertEquals("Closed", values("SELECT SchName FROM KaSchets"));
        assertEquals("", values("SELECT Scode FROM Kagents"));
    }

    @Test
    void kaschetsSaveRefusesAnUnknownContragent() throws Exception {
        // The unknown contragent k9 is refused with cERR_SAVE, and no account row is written.
        assertEquals("{PERR=KASCHETS_ERROR, SQLSTATE=00000, ERRORMESSAGE=cERR_SAVE}", kaschetsSave("", "k9", "Main", 1, 1, 1).toString());
        assertEquals("", values("SELECT Scode FROM KaSchets"));
    }

    @Test
    void kaschetsDelClearsTheDefaultAccount() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')",
            "INSERT INTO Kagents (Kacode, Scode) VALUES ('k1', 'a1'), ('k2', 'a2')",
            "INSERT INTO KaSchets (Scode, Kacode) VALUES ('a1', 'k1'), ('a2', 'k2')");

        // Deleting a1 sets k1's Scode to null, leaves k2's a2 alone, and raises U2's KaSchets and
        // Kagents flags.
        assertEquals("00000", call("CALL kaschets_del('a1', 'k1', 'U1')").get("PERR"));
        assertEquals("a2", values("SELECT Scode FROM KaSchets"));
        assertEquals("null,a2", values("SELECT Scode FROM Kagents ORDER BY Kacode"));
        assertEquals("0,1", values("SELECT KaSchets FROM UserReq ORDER BY Emp_id"));
        assertEquals("0,1", values("SELECT Kagents FROM UserReq ORDER BY Emp_id"));
    }
}
