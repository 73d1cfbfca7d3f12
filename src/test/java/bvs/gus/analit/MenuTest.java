/*
 * Exercises the menu procedures mainmenu_save, mainmenu_del and funcmenu_del by running CALL
 * statements on a new database for each test. Each test seeds MainMenu and UsMenu rows through
 * sql, calls a procedure through call, and compares the tables read back through rows or values
 * with expected strings. Because those helpers trim every value, the expectations never show
 * padding. An item is expected to carry Type N and Image frm while it has children, and Type F and
 * Image dot once it has none.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The menu tree with its per-user UsMenu rows. */
class MenuTest extends StandInTest {
    /**
     * Builds a CALL with 23 arguments, a count that Db2.execute checks against the procedure's
     * parameters. The varying values are spliced between apostrophes without doubling any inside
     * them, so callers must pass text free of apostrophes.
     */
    private Map<String, String> mainmenuSave(String mnCode, String uniq, String name, String parent, String usCode,
            int visible, String firm, String setForm, String admstid, int addRec, int llParent) throws Exception {
        return call("CALL mainmenu_save('" + mnCode + "', '" + uniq + "', 'pad', 3, 'bar', '" + name + "', '" + parent
            + "', 'img', 'N', 'F2', 'F2 key', ' msg ', 'pict', 'proc', 'skip', '" + usCode + "', " + visible + ", 1, '"
            + firm + "', '" + setForm + "', '" + admstid + "', " + addRec + ", " + llParent + ")");
    }

    @Test
    void mainmenuSaveAddsAnItemForEveryUserOfTheTopItem() throws Exception {
        // Top item p is used by U1 in firm F1 and by U2 in firm F2, and item f starts with no
        // children, as Type F with Image dot.
        sql("INSERT INTO MainMenu (MnCode, MnUniq, Type, Image) VALUES ('p', 'Pad', 'F', 'dot'), ('f', 'file', 'F', 'dot')",
            "INSERT INTO UsMenu (UMnCode, UsCode, MnCode, MnVisible, Firm) VALUES ('x1', 'U1', 'p', 1, 'F1'), ('x2', 'U2', 'p', 1, 'F2')",
            "ALTER SEQUENCE SQ_USMENU RESTART WITH 10");

        // Empty mnCode with addRec 1 adds an item, and the result row gives its new key, 1.
        assertEquals("{PERR=00000, LFM_MNCODE=1}", mainmenuSave("", "open", "Open", "f", "", 0, "", "", "", 1, 0).toString());
        assertEquals("[{MNNAME=Open, PARENT=f, MESSAGE=msg, MENUTYPE=1}]",
            rows("SELECT MnName, Parent, Message, MenuType FROM MainMenu WHERE MnCode = '1'").toString());
        // Gaining child 1 turns parent f from F and dot into N and frm.
        assertEquals("N,frm", values("SELECT Type FROM MainMenu WHERE MnCode = 'f'") + "," + values("SELECT Image FROM MainMenu WHERE MnCode = 'f'"));
        // One UsMenu row for each user of p, with that user's firm copied and the passed
        // visibility 0.
        assertEquals("[{USCODE=U1, MNVISIBLE=0, FIRM=F1}, {USCODE=U2, MNVISIBLE=0, FIRM=F2}]",
            rows("SELECT UsCode, MnVisible, Firm FROM UsMenu WHERE MnCode = '1' ORDER BY UsCode").toString());

        // With llParent 1, adding item save under item 1 leaves item 1 with Type N.
        assertEquals("00000", mainmenuSave("", "save", "Save", "1", "", 1, "", "", "", 1, 1).get("PERR"));
        assertEquals("N", values("SELECT Type FROM MainMenu WHERE MnCode = '1'"));
    }

    @Test
    void mainmenuSaveEditsForTheFormsUserOrCopiesTheAdministratorsMenu() throws Exception {
        // Only ADM has UsMenu rows, with m1 visible and m2 hidden, both in firm F1.
        sql("INSERT INTO MainMenu (MnCode, MnName) VALUES ('m1', 'Old')",
            "INSERT INTO UsMenu (UMnCode, UsCode, MnCode, MnVisible, Firm) VALUES ('x1', 'ADM', 'm1', 1, 'F1'), ('x2', 'ADM', 'm2', 0, 'F1')");

        // addRec 0 edits m1 and returns its own code. setForm equals usCode U1, so the visibility
        // lands on a UsMenu row for U1, which did not exist before.
        assertEquals("{PERR=00000, LFM_MNCODE=m1}", mainmenuSave("m1", "u", "New", "", "U1", 1, "F1", "U1", "ADM", 0, 1).toString());
        assertEquals("New", values("SELECT MnName FROM MainMenu"));
        assertEquals("1", values("SELECT MnVisible FROM UsMenu WHERE UsCode = 'U1'"));
        // Saving again with visible 0 overwrites the same row instead of adding one.
        mainmenuSave("m1", "u", "New", "", "U1", 0, "F1", "U1", "ADM", 0, 1);
        assertEquals("0", values("SELECT MnVisible FROM UsMenu WHERE UsCode = 'U1'"));

        // When setForm U2 differs from usCode U1, the name Other is not stored. U2 instead gets a
        // copy of each ADM row with firm F2 and ADM's visibility, for example m2 still 0.
        assertEquals("00000", mainmenuSave("m1", "u", "Other", "", "U1", 1, "F2", "U2", "ADM", 0, 1).get("PERR"));
        assertEquals("New", values("SELECT MnName FROM MainMenu"));
        assertEquals("[{MNCODE=m1, MNVISIBLE=1, FIRM=F2}, {MNCODE=m2, MNVISIBLE=0, FIRM=F2}]",
            rows("SELECT MnCode, MnVisible, Firm FROM UsMenu WHERE UsCode = 'U2' ORDER BY MnCode").toString());

        // With empty admstid nothing is copied, so U3 ends with no rows.
        mainmenuSave("m1", "u", "Other", "", "U1", 1, "F2", "U3", "", 0, 1);
        assertEquals("", values("SELECT MnCode FROM UsMenu WHERE UsCode = 'U3'"));
    }

    /**
     * Builds the tree r to a to a1 to a11 and r to b to c and d, all N and frm, and gives U1 rows
     * on a and b.
     */
    private void tree() throws Exception {
        sql("INSERT INTO MainMenu (MnCode, Parent, Type, Image) VALUES ('r', '', 'N', 'frm'), ('a', 'r', 'N', 'frm'),"
            + " ('a1', 'a', 'N', 'frm'), ('a11', 'a1', 'N', 'frm'), ('b', 'r', 'N', 'frm'), ('c', 'b', 'N', 'frm'), ('d', 'b', 'N', 'frm')",
            "INSERT INTO UsMenu (UMnCode, UsCode, MnCode) VALUES ('u1', 'U1', 'a'), ('u2', 'U1', 'b')");
    }

    @Test
    void mainmenuDelRemovesTheSubtreeAndTurnsAChildlessParentIntoAFolder() throws Exception {
        tree();
        // Deleting a takes a1 and a11 with it. r still has b, so it keeps N and frm.
        assertEquals("00000", call("CALL mainmenu_del('a')").get("PERR"));
        assertEquals("b,c,d,r", values("SELECT MnCode FROM MainMenu ORDER BY 1"));
        assertEquals("N,frm", values("SELECT Type FROM MainMenu WHERE MnCode = 'r'") + "," + values("SELECT Image FROM MainMenu WHERE MnCode = 'r'"));

        // Deleting b as well leaves r childless, so it becomes F and dot. Both UsMenu rows
        // survive, so mainmenu_del leaves UsMenu alone.
        call("CALL mainmenu_del('b')");
        assertEquals("F,dot", values("SELECT Type FROM MainMenu WHERE MnCode = 'r'") + "," + values("SELECT Image FROM MainMenu WHERE MnCode = 'r'"));
        assertEquals("a,b", values("SELECT MnCode FROM UsMenu ORDER BY 1"));
    }

    @Test
    void funcmenuDelAlsoRemovesTheItemsUsMenuRows() throws Exception {
        tree();
        // b still has d after c goes, so it stays N.
        assertEquals("00000", call("CALL funcmenu_del('c')").get("PERR"));
        assertEquals("N", values("SELECT Type FROM MainMenu WHERE MnCode = 'b'"));
        // Deleting b removes d and b's UsMenu row. r keeps child a, so r stays N.
        assertEquals("00000", call("CALL funcmenu_del('b')").get("PERR"));
        assertEquals("a,a1,a11,r", values("SELECT MnCode FROM MainMenu ORDER BY 1"));
        assertEquals("N", values("SELECT Type FROM MainMenu WHERE MnCode = 'r'"));
        assertEquals("a", values("SELECT MnCode FROM UsMenu"));
        // Only r is left, and it has become F.
        call("CALL funcmenu_del('a')");
        assertEquals("r/F", values("SELECT MnCode FROM MainMenu") + "/" + values("SELECT Type FROM MainMenu"));
    }
}
