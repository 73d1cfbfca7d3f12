/*
 * Tests the save and delete procedures of these directories by calling them through StandInTest
 * and reading the tables back. Save procedures take an add flag, 1 to insert and 0 to update, and
 * some report the generated key in CODE. Deletes are checked for what they also clear or remove in
 * dependent tables, and for the UserReq flags they raise for users other than the caller.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Federal districts, levels and the per-user level and firm rights. */
class DirectoryTest extends StandInTest {
    @Test
    void fedokrSaveAndDelete() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')");

        // An empty code with add flag 1 lets the procedure generate code 1. The update that
        // follows passes that code back and changes both the name and the level.
        assertEquals("{PERR=00000, CODE=1}", call("CALL fedokr_save('', 'Central', 'L1', 'F1', 1, 'U1')").toString());
        assertEquals("{PERR=00000, CODE=1}", call("CALL fedokr_save('1', 'Centre', 'L2', 'F1', 0, 'U1')").toString());
        assertEquals("Centre,L2", values("SELECT FedOkroug FROM FedOkr") + "," + values("SELECT Level FROM FedOkr"));
        assertEquals("0,1", values("SELECT FedOkr FROM UserReq ORDER BY Emp_id"));

        // One city belongs to district 1 and one to district 2, so the delete can be shown to
        // clear only the matching Fedcode.
        sql("INSERT INTO City (Citcode, Gorod, Fedcode) VALUES ('c1', 'Moscow', '1'), ('c2', 'Kazan', '2')");
        assertEquals("00000", call("CALL fedokr_del('1', 'U1')").get("PERR"));
        assertEquals("", values("SELECT Fedcode FROM FedOkr"));
        assertEquals("null,2", values("SELECT Fedcode FROM City ORDER BY Citcode"));
        assertEquals("0,1", values("SELECT City FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void levelsSaveAndDelete() throws Exception {
        assertEquals("00000", call("CALL levels_save('L1', 'Head office', 1)").get("PERR"));
        assertEquals("00000", call("CALL levels_save('L1', 'Main office', 0)").get("PERR"));
        assertEquals("Main office", values("SELECT LevName FROM Levels"));
        // Adding an existing level code is refused with SQLSTATE 23505 and does not overwrite the
        // row.
        assertEquals("23505", call("CALL levels_save('L1', 'Again', 1)").get("PERR").substring(0, 5));

        // UsLevs rows for L1 and L2 show that deleting level L1 also removes the user rights for
        // that level only.
        sql("INSERT INTO UsLevs (ULcode, Uscode, Level, Firm) VALUES ('1', 'U1', 'L1', 'F1'), ('2', 'U1', 'L2', 'F1')");
        assertEquals("00000", call("CALL levels_del('L1')").get("PERR"));
        assertEquals("", values("SELECT Level FROM Levels"));
        assertEquals("L2", values("SELECT Level FROM UsLevs"));
    }

    @Test
    void uselevsSaveInsertsAMissingRowUpdatesItsRwAndStoresABlankUserAsNull() throws Exception {
        assertEquals("00000", call("CALL uselevs_save('U1', 'L1', 'F1', 1)").get("PERR"));
        assertEquals("00000", call("CALL uselevs_save('U1', 'L1', 'F1', 0)").get("PERR"));
        // A single-space user code inserts a second row with a null Uscode. The empty code that
        // follows finds that row and only updates its RW, so the table ends with two rows.
        assertEquals("00000", call("CALL uselevs_save(' ', 'L1', 'F1', 1)").get("PERR"));
        assertEquals("00000", call("CALL uselevs_save('', 'L1', 'F1', 1)").get("PERR"));
        assertEquals("[{ULCODE=1, USCODE=U1, RW=0}, {ULCODE=2, USCODE=null, RW=1}]",
            rows("SELECT ULcode, Uscode, RW FROM UsLevs ORDER BY ULcode").toString());

        assertEquals("00000", call("CALL uselevs_del('1')").get("PERR"));
        assertEquals("2", values("SELECT ULcode FROM UsLevs"));
    }

    @Test
    void usefirmsSaveUpdatesOrInserts() throws Exception {
        // Repeated calls for firm k1 update its Enabled flag in place. The new firm k2 gets the
        // next UFcode, 2.
        assertEquals("00000", call("CALL usefirms_save('k1', 1, 'U1')").get("PERR"));
        assertEquals("00000", call("CALL usefirms_save('k1', 0, 'U1')").get("PERR"));
        assertEquals("00000", call("CALL usefirms_save('k2', 1, 'U1')").get("PERR"));
        assertEquals("[{UFCODE=1, KACODE=k1, ENABLED=0}, {UFCODE=2, KACODE=k2, ENABLED=1}]",
            rows("SELECT UFcode, Kacode, Enabled FROM UsFirms ORDER BY UFcode").toString());
    }
}
