/*
 * Drives scladset_save and scladset_del through CALL statements and checks the ScladSet rows and
 * the ScladSet flags in UserReq. Saving refuses a second row for a firm and level already present,
 * and deleting refuses a firm's last row. Both refusals answer PERR DEL_ERROR with a message key
 * instead of an SQLSTATE. Numeric text too large for its column fails with 22003.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Warehouse settings per firm and level. */
class WarehouseTest extends StandInTest {
    /**
     * Only sclscode, level, nds, firm and addRec vary, and firm is passed twice. The fixed values
     * include date 2024-02-03, rates 1.5 and 2.25, and user U1 last.
     */
    private Map<String, String> scladsetSave(String sclscode, String level, String nds, String firm, int addRec)
            throws Exception {
        return call("CALL scladset_save('RUB', 'USD', '', '', '', 1, 2, 1, 2, 1, 0, '" + nds + "', 'nink', 'ntz', 'ntzi',"
            + " 'nonk', 'nsch', 'nscfi', 'nscfo', 'nzn', '" + level + "', '5', 1, '2024-02-03', 7, '" + firm + "', 1,"
            + " 2, 2, 2, 2, 2, 1, 3, 3, 3, 3, 3, 1, 'nakt', 'ncont', 'nscf', 'nscfpl', '1.5', '2.25', 'cat', 'nt',"
            + " 'ntp', 'pr', 'prp', '" + sclscode + "', '" + firm + "', " + addRec + ", 'U1')");
    }

    @Test
    void scladsetSaveAddsAndEdits() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')");

        assertEquals("{PERR=00000, CODE=1}", scladsetSave("", "L1", "18", "F1", 1).toString());
        // Values read back in their column scales: Nds 18 as 18.00 and K_ToiZaks 1.5 as 1.50.
        assertEquals("[{VALUT_2=USD, NDS=18.00, LEVEL=L1, DATEPRL=2024-02-03, FIRM=F1, NPVP_5=3, NSCF=nscf, NSCFPL=nscfpl,"
            + " JURONOFF=1, K_TOIZAKS=1.50, K_VALBAS=2.25, PROIZVPER_SET=prp}]", rows("SELECT Valut_2, Nds, Level, DatePrl, Firm,"
            + " Npvp_5, Nscf, NscfPl, JurOnOff, K_ToiZaks, K_ValBas, ProizvPer_Set FROM ScladSet").toString());
        // After the add, U1 reads 0 and U2 reads 1.
        assertEquals("0,1", values("SELECT ScladSet FROM UserReq ORDER BY Emp_id"));

        // Editing row 1 changes Nds to 20.00 and keeps the other fields.
        assertEquals("{PERR=00000, CODE=1}", scladsetSave("1", "L1", "20", "F1", 0).toString());
        assertEquals("20.00,nscfpl,prp", values("SELECT Nds FROM ScladSet") + "," + values("SELECT NscfPl FROM ScladSet")
            + "," + values("SELECT ProizvPer_Set FROM ScladSet"));
        // The same firm at another level is accepted and gets code 2.
        assertEquals("{PERR=00000, CODE=2}", scladsetSave("", "L2", "18", "F1", 1).toString());
    }

    @Test
    void scladsetSaveRefusesAnotherRowForTheFirmAndLevel() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U2')", "INSERT INTO ScladSet (Sclscode, Firm, Level) VALUES ('s1', 'F1', 'L1')");

        // F1 at L1 already exists, so the add is refused, no row is written and U2's flag stays 0.
        assertEquals("{PERR=DEL_ERROR, CSQLSTATE=00000, ERRORMESSAGE=cINSERRSCLADSET_LOC}", scladsetSave("", "L1", "18", "F1", 1).toString());
        assertEquals("s1/0", values("SELECT Sclscode FROM ScladSet") + "/" + values("SELECT ScladSet FROM UserReq"));
        // Even with two rows already at F1 and L1, the add is still refused and neither row is
        // touched.
        sql("INSERT INTO ScladSet (Sclscode, Firm, Level) VALUES ('s2', 'F1', 'L1')");
        assertEquals("DEL_ERROR", scladsetSave("", "L1", "18", "F1", 1).get("PERR"));
        assertEquals("s1,s2", values("SELECT Sclscode FROM ScladSet ORDER BY 1"));
        // Level L3 avoids the duplicate check, so Nds 123456 reaches the numeric check and fails
        // with 22003.
        assertEquals("22003", scladsetSave("", "L3", "123456", "F1", 1).get("PERR").substring(0, 5));
    }

    @Test
    void scladsetDelKeepsAFirmsLastRow() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')",
            "INSERT INTO ScladSet (Sclscode, Firm, Level) VALUES ('s1', 'F1', 'L1'), ('s2', 'F1', 'L2'), ('s3', 'F2', 'L1')");

        // F1 still has s2, so s1 may go. The flags then read U1 0 and U2 1.
        assertEquals("{PERR=00000}", call("CALL scladset_del('s1', 'F1', 'U1')").toString());
        assertEquals("s2,s3", values("SELECT Sclscode FROM ScladSet ORDER BY 1"));
        assertEquals("0,1", values("SELECT ScladSet FROM UserReq ORDER BY Emp_id"));

        // s2 is F1's last row, so the delete is refused with a message key and the row stays.
        assertEquals("{PERR=DEL_ERROR, DELERRORMESSAGE=cNODELSCLADSET2_LOC}", call("CALL scladset_del('s2', 'F1', 'U1')").toString());
        assertEquals("s2,s3", values("SELECT Sclscode FROM ScladSet ORDER BY 1"));
    }
}
