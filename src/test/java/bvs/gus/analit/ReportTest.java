/*
 * Drives reporta_save and reporta_del through CALL statements and checks the Report, Form, FrmRep
 * and UsReport rows they leave. A Form holds a form name, a FrmRep row links a form to a report
 * with a position, and each UsReport row gives one user access to a FrmRep row with a visibility,
 * level and firm. Tests cover adding a report for every user of an existing one, editing for the
 * form's user, copying an administrator's rows to another user, and deleting a report with its
 * links and users.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Reports with their Form, FrmRep and UsReport rows. */
class ReportTest extends StandInTest {
    /**
     * Builds 20 arguments. rpPos is fixed at 4 in the twelfth place and Level at L1, and the
     * varying values are spliced between apostrophes without escaping.
     */
    private Map<String, String> reportaSave(String frName, String rpCode, String fullName, int rpVisible, String uscode,
            String firm, String setForm, String admstid, int addRec) throws Exception {
        return call("CALL reporta_save('" + frName + "', 1, 'Caption', '" + rpCode + "', 'rep.frx', '" + fullName
            + "', 'FRX', 'ini', 'filter', 2, 'note', 4, '" + uscode + "', " + rpVisible + ", 'L1', '" + firm + "', 'F1', '"
            + setForm + "', '" + admstid + "', " + addRec + ")");
    }

    @Test
    void reportaSaveAddsAReportForEveryUserOfTheFirstReport() throws Exception {
        // The only existing report r0 sits in section p0, used by U1 with L1 in F1 and by U2 with
        // L2 in F2. A form frmSales already exists as f0.
        sql("INSERT INTO Report (Rpcode) VALUES ('r0')", "INSERT INTO FrmRep (Frpcode, Frcode, Rpcode) VALUES ('p0', 'x', 'r0')",
            "INSERT INTO UsReport (URpcode, Uscode, Frpcode, Level, Firm) VALUES ('u1', 'U1', 'p0', 'L1', 'F1'), ('u2', 'U2', 'p0', 'L2', 'F2')",
            "INSERT INTO Form (Frcode, FrName, FrVar) VALUES ('f0', 'frmSales', 1)");

        // addRec 1 with unknown form frmStock creates report 1, Form 1 and FrmRep 1 with RpPos 4,
        // plus one UsReport row for each p0 user. Those rows keep the user's own level and firm
        // and have visibility 1.
        assertEquals("{PERR=00000, CODE=1}", reportaSave("frmStock", "", "Stock", 1, "U1", "F1", "U1", "", 1).toString());
        assertEquals("[{RPCODE=1, CDOSNAME=rep.frx, CFULLNAME=Stock, PARMFILTER=2}]",
            rows("SELECT Rpcode, cDosName, cFullName, ParmFilter FROM Report WHERE Rpcode = '1'").toString());
        assertEquals("[{FRCODE=1, FRNAME=frmStock, FRCAPT=Caption, FRVAR=1}]", rows("SELECT * FROM Form WHERE Frcode = '1'").toString());
        assertEquals("[{FRPCODE=1, FRCODE=1, RPCODE=1, RPPOS=4}]", rows("SELECT * FROM FrmRep WHERE Rpcode = '1'").toString());
        assertEquals("[{USCODE=U1, RPVISIBLE=1, LEVEL=L1, FIRM=F1}, {USCODE=U2, RPVISIBLE=1, LEVEL=L2, FIRM=F2}]",
            rows("SELECT Uscode, RpVisible, Level, Firm FROM UsReport WHERE Frpcode = '1' ORDER BY Uscode").toString());

        // FRMSALES with a trailing space finds frmSales, so no form is added and section 2 points
        // to f0.
        assertEquals("{PERR=00000, CODE=2}", reportaSave("FRMSALES ", "", "Sales", 1, "U1", "F1", "U1", "", 1).toString());
        assertEquals("2,f0", values("SELECT COUNT(*) FROM Form") + "," + values("SELECT Frcode FROM FrmRep WHERE Rpcode = '2'"));
    }

    @Test
    void reportaSaveEditsForTheFormsUser() throws Exception {
        sql("INSERT INTO Report (Rpcode, cFullName) VALUES ('r1', 'Old')", "INSERT INTO Form (Frcode, FrName, FrVar) VALUES ('f1', 'frmStock', 1)",
            "INSERT INTO FrmRep (Frpcode, Frcode, Rpcode) VALUES ('p1', 'f1', 'r1')",
            "INSERT INTO UsReport (URpcode, Uscode, Frpcode, RpVisible, Firm) VALUES ('u1', 'U1', 'p1', 1, 'F1')");

        // Editing r1 for U1 sets the name, keeps RpPos 4 and sets U1's visibility to 0.
        assertEquals("{PERR=00000, CODE=r1}", reportaSave("frmStock", "r1", "New", 0, "U1", "F1", "U1", "", 0).toString());
        assertEquals("New/4/0", values("SELECT cFullName FROM Report") + "/" + values("SELECT RpPos FROM FrmRep")
            + "/" + values("SELECT RpVisible FROM UsReport"));

        // U2 has no row on p1, so one is added with key 1. setForm here is u2 in lower case.
        assertEquals("00000", reportaSave("frmStock", "r1", "New", 1, "U2", "F1", "u2", "", 0).get("PERR"));
        assertEquals("[{URPCODE=1, FRPCODE=p1, RPVISIBLE=1, FIRM=F1}]",
            rows("SELECT URpcode, Frpcode, RpVisible, Firm FROM UsReport WHERE Uscode = 'U2'").toString());

        // An unknown form name makes a new Form and FrmRep, key 1 each, with U3's row on that
        // section.
        assertEquals("00000", reportaSave("frmOther", "r1", "New", 1, "U3", "F1", "U3", "", 0).get("PERR"));
        assertEquals("[{FRCODE=1, FRPCODE=1, USCODE=U3}]", rows("SELECT f.Frcode, p.Frpcode, u.Uscode FROM Form f, FrmRep p, UsReport u"
            + " WHERE f.FrName = 'frmOther' AND p.Frcode = f.Frcode AND u.Frpcode = p.Frpcode").toString());
    }

    @Test
    void reportaSaveForAnotherUserCopiesTheAdministratorsReports() throws Exception {
        // ADM has p1 visible with L1 and p2 hidden with L2, both in firm F9.
        sql("INSERT INTO Report (Rpcode) VALUES ('r1')", "INSERT INTO Form (Frcode, FrName, FrVar) VALUES ('f1', 'frmStock', 1)",
            "INSERT INTO FrmRep (Frpcode, Frcode, Rpcode) VALUES ('p1', 'f1', 'r1')",
            "INSERT INTO UsReport (URpcode, Uscode, Frpcode, RpVisible, Level, Firm) VALUES ('u1', 'ADM', 'p1', 1, 'L1', 'F9'), ('u2', 'ADM', 'p2', 0, 'L2', 'F9')");

        // setForm U5 differs from uscode U1, so U5 gets each ADM row. The firm becomes the passed
        // F2, while level and visibility are kept.
        assertEquals("00000", reportaSave("frmStock", "r1", "New", 1, "U1", "F2", "U5", "ADM", 0).get("PERR"));
        assertEquals("[{FRPCODE=p1, RPVISIBLE=1, LEVEL=L1, FIRM=F2}, {FRPCODE=p2, RPVISIBLE=0, LEVEL=L2, FIRM=F2}]",
            rows("SELECT Frpcode, RpVisible, Level, Firm FROM UsReport WHERE Uscode = 'U5' ORDER BY Frpcode").toString());
        // Repeating the save does not duplicate U5's two rows.
        assertEquals("00000", reportaSave("frmStock", "r1", "New", 1, "U1", "F2", "U5", "ADM", 0).get("PERR"));
        assertEquals("2", values("SELECT COUNT(*) FROM UsReport WHERE Uscode = 'U5'"));
    }

    @Test
    void reportaDelRemovesTheReportItsSectionsAndTheirUsers() throws Exception {
        sql("INSERT INTO Report (Rpcode) VALUES ('r1'), ('r2')",
            "INSERT INTO FrmRep (Frpcode, Frcode, Rpcode) VALUES ('p1', 'f1', 'r1'), ('p2', 'f2', 'r1'), ('p3', 'f1', 'r2')",
            "INSERT INTO UsReport (URpcode, Uscode, Frpcode) VALUES ('u1', 'U1', 'p1'), ('u2', 'U1', 'p2'), ('u3', 'U1', 'p3')");

        // Deleting r1 removes its sections p1 and p2 and their users. r2, p3 and u3 stay.
        assertEquals("{PERR=00000}", call("CALL reporta_del('r1')").toString());
        assertEquals("r2/p3/u3", values("SELECT Rpcode FROM Report") + "/" + values("SELECT Frpcode FROM FrmRep")
            + "/" + values("SELECT URpcode FROM UsReport"));
    }
}
