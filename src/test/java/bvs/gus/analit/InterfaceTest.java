/*
 * Tests the procedures that store a user's form and grid layout, and those that delete and
 * re-create (paste) a user's interface settings. saveuserform takes a form, a base class, position
 * and style values, 36 grid column numbers built by columns, and a firm. intf_del and intf_paste_1
 * to intf_paste_4 are checked for what they write. When the last intf_del argument is 1, the
 * transaction is left for the client to commit or roll back.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Per-user layout of forms and grids, and the delete and paste of a user's interface settings. */
class InterfaceTest extends StandInTest {
    /**
     * Appends 36 consecutive integers starting at first, each preceded by a comma and a space, so
     * the text can follow other arguments. columns(1) gives 1 through 36.
     */
    private static String columns(int first) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 36; i++) {
            text.append(", ").append(first + i);
        }
        return text.toString();
    }

    /**
     * Only the user code, base class, top and first column number vary. All other layout values
     * are fixed.
     */
    private static String saveuserform(String uscode, String baseClass, int top, int firstColumn) {
        return "CALL saveuserform('" + uscode + "', 'frmOrders', '" + baseClass + "', 'grdLines', 'orders', " + top
            + ", 20, 300, 200, 1, 1, 1, 0, 10, 'Arial', 1, 0, 0, 255, 16777215, 0, 12632256" + columns(firstColumn) + ", 'F1')";
    }

    @Test
    void saveuserformFindsOrCreatesTheFormAndSavesTheLayoutAndGrid() throws Exception {
        // The first save creates row 1 in Forms, UsForms and UsGrids for U1.
        assertEquals("{PERR=00000}", call(saveuserform("U1", "Grid", 10, 1)).toString());
        assertEquals("[{FRMCODE=1, FORMNAME=frmOrders, CONTNAME=grdLines, USNAME=orders}]", rows("SELECT * FROM Forms").toString());
        assertEquals("[{USFCODE=1, FRMCODE=1, USCODE=U1, USTOP=10, USFONTNAME=Arial, USDISBACKCOLOR=12632256, FIRM=F1}]",
            rows("SELECT Usfcode, FrmCode, Uscode, UsTop, UsFontName, UsDisBackColor, Firm FROM UsForms").toString());
        // The 36 numbers fill three blocks of twelve columns. UsLCol_1 is 1, UsLCol_12 is 12,
        // UsWCol_1 is 13 and UsOCol_12 is 36.
        assertEquals("1,1,12,13,36", values("SELECT Usfcode FROM UsGrids") + "," + values("SELECT UsLCol_1 FROM UsGrids")
            + "," + values("SELECT UsLCol_12 FROM UsGrids") + "," + values("SELECT UsWCol_1 FROM UsGrids")
            + "," + values("SELECT UsOCol_12 FROM UsGrids"));

        // A base class written with spaces and lower case is still treated as a grid. No second
        // Forms or UsGrids row appears, and the existing rows take top 50 and first column 101.
        assertEquals("00000", call(saveuserform("U1", " grid ", 50, 101)).get("PERR"));
        assertEquals("1/1/50/101", values("SELECT COUNT(*) FROM Forms") + "/" + values("SELECT COUNT(*) FROM UsGrids")
            + "/" + values("SELECT UsTop FROM UsForms") + "/" + values("SELECT UsLCol_1 FROM UsGrids"));

        // An empty user code with a non-grid class adds a separate UsForms row with a null Uscode,
        // and no grid row.
        assertEquals("00000", call(saveuserform("", "TextBox", 70, 201)).get("PERR"));
        assertEquals("[{USCODE=U1, USTOP=50}, {USCODE=null, USTOP=70}]",
            rows("SELECT Uscode, UsTop FROM UsForms ORDER BY Usfcode").toString());
        assertEquals("1", values("SELECT COUNT(*) FROM UsGrids"));
    }

    /**
     * Seeds one row per settings table for a user and firm, keyed by a prefix plus user plus firm,
     * such as sU1F2 for U1 in F2.
     */
    private void settings(String uscode, String firm) throws Exception {
        String key = uscode + firm;
        sql("INSERT INTO UsForms (Usfcode, Uscode, Firm) VALUES ('s" + key + "', '" + uscode + "', '" + firm + "')",
            "INSERT INTO UsGrids (UGrcode, Usfcode) VALUES ('g" + key + "', 's" + key + "')",
            "INSERT INTO UsMenu (UMnCode, UsCode, MnCode, Firm) VALUES ('m" + key + "', '" + uscode + "', 'M1', '" + firm + "')",
            "INSERT INTO UsReport (URpcode, Uscode, Frpcode, Firm) VALUES ('r" + key + "', '" + uscode + "', 'R1', '" + firm + "')");
    }

    /**
     * Lists the remaining keys of UsForms, UsGrids, UsMenu and UsReport, slash-separated in that
     * order.
     */
    private String settingsLeft() throws Exception {
        return values("SELECT Usfcode FROM UsForms ORDER BY 1") + "/" + values("SELECT UGrcode FROM UsGrids ORDER BY 1")
            + "/" + values("SELECT UMnCode FROM UsMenu ORDER BY 1") + "/" + values("SELECT URpcode FROM UsReport ORDER BY 1");
    }

    @Test
    void intfDelForOneFirmOrEveryFirm() throws Exception {
        settings("U1", "F1");
        settings("U1", "F2");
        settings("U2", "F1");
        // A form row without a user must survive every delete by user below.
        sql("INSERT INTO UsForms (Usfcode, Uscode, Firm) VALUES ('sNull', NULL, 'F1')");

        // With firm F1, only U1's F1 settings are deleted; U1's F2 and U2's rows stay.
        assertEquals("{PERR=00000}", call("CALL intf_del('F1', 'ALL', 'U1', 0)").toString());
        assertEquals("sNull,sU1F2,sU2F1/gU1F2,gU2F1/mU1F2,mU2F1/rU1F2,rU2F1", settingsLeft());

        settings("U1", "F1");
        // Passing all, in lower case, as the firm removes U1's settings in every firm.
        assertEquals("00000", call("CALL intf_del('all', 'ALL', 'U1', 0)").get("PERR"));
        assertEquals("sNull,sU2F1/gU2F1/mU2F1/rU2F1", settingsLeft());
    }

    @Test
    void pastingSettingsIsOneTransactionThatTheClientEnds() throws Exception {
        settings("U1", "F1");
        settings("U2", "F1");

        // Flag 1 leaves the delete's transaction open. The pastes that follow run in it, and the
        // client ends it.
        assertEquals("{PERR=00000}", call("CALL intf_del('F1', 'ALL', 'U1', 1)").toString());
        // intf_paste_1 recreates the form row and returns its code 1. The calls after it add the
        // grid, menu and report rows.
        assertEquals("{PERR=00000, CODE=1}", call("CALL intf_paste_1('FR1', 'U1', 1, 2, 3, 4, 5, 6, 'Arial', 1, 0, 0, 7, 8, 9, 10, 1, 1, 0, 'F1')").toString());
        // The trailing space in '1 ' still links the grid to form 1, as the UsGrids check below
        // shows.
        assertEquals("{PERR=00000}", call("CALL intf_paste_2('1 '" + columns(1) + ")").toString());
        assertEquals("{PERR=00000}", call("CALL intf_paste_3('U1', 'M7', 1, 'F1')").toString());
        assertEquals("{PERR=00000}", call("CALL intf_paste_4('U1', 'R7', 1, 'L1', 'F1')").toString());
        assertEquals("1,sU2F1/1,gU2F1/1,mU2F1/1,rU2F1", settingsLeft());
        assertEquals("[{FRMCODE=FR1, USCODE=U1, USHEIGHT=4, USFONTNAME=Arial, USVISIBLEE=0, FIRM=F1}]",
            rows("SELECT FrmCode, Uscode, UsHeight, UsFontName, UsVisibleE, Firm FROM UsForms WHERE Usfcode = '1'").toString());
        assertEquals("[{USFCODE=1, USLCOL_1=1, USOCOL_12=36}]", rows("SELECT Usfcode, UsLCol_1, UsOCol_12 FROM UsGrids WHERE UGrcode = '1'").toString());
        assertEquals("[{USCODE=U1, MNCODE=M7, MNVISIBLE=1}]", rows("SELECT UsCode, MnCode, MnVisible FROM UsMenu WHERE UMnCode = '1'").toString());
        assertEquals("[{USCODE=U1, FRPCODE=R7, LEVEL=L1}]", rows("SELECT Uscode, Frpcode, Level FROM UsReport WHERE URpcode = '1'").toString());
    }

    @Test
    void aClientRollbackUndoesTheWholePaste() throws Exception {
        settings("U1", "F1");
        // The delete and the paste are issued without a commit, so the client's ROLLBACK restores
        // all four seeded rows.
        db.execute("CALL intf_del('F1', 'ALL', 'U1', 1)");
        db.execute("CALL intf_paste_3('', 'M7', 1, 'F1')");
        db.execute("ROLLBACK");
        assertEquals("sU1F1/gU1F1/mU1F1/rU1F1", settingsLeft());
    }

    @Test
    void aFailedPasteReportsItsError() throws Exception {
        // A UsMenu row with code 1 already exists, so the paste, which creates code 1, fails.
        // SQLSTATE 23505 comes back in PERR instead of as an exception.
        sql("INSERT INTO UsMenu (UMnCode, UsCode, MnCode, Firm) VALUES ('1', 'U1', 'M1', 'F1')");
        assertEquals("23505", call("CALL intf_paste_3('U1', 'M7', 1, 'F1')").get("PERR").substring(0, 5));
    }
}
