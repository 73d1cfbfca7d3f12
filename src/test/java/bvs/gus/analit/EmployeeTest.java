/*
 * Tests the employee, user-group and start/end-of-work procedures, checking both the tables they
 * write and the UserReq change flags. employeeSave composes the CALL text. userWithSettings seeds
 * one row per settings table for a user. settingsOwners reads all those tables back as one
 * slash-separated string, so a single assertion shows whose settings survived a delete.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Users, their groups and the start and end of their work. */
class EmployeeTest extends StandInTest {
    /**
     * Builds an employee_save call where only the code, last name, personnel code and add flag
     * vary; every other field is fixed. Values are pasted into the SQL text as they are, so
     * arguments must not contain a single quote.
     */
    private static String employeeSave(String empcode, String lastName, String percode, int addRec) {
        return "CALL employee_save('" + empcode + "', 'G1', 'ivan', '" + lastName + "', 'Manager', 'Street 1', 'Moscow',"
            + " 'Region', 'Russia', '123', 'grp', 'secret', 'notes', 'photo.jpg', 'L1', 'F1', 0, '" + percode + "',"
            + " 'conn', 'pw', " + addRec + ", 'U1')";
    }

    /**
     * Seeds the user's UserReq row plus one row each in UsFirms, UsForms, UsGrids, UsMenu,
     * UsReport and UsLevs. Keys are the user code with a one-letter prefix, so a user can be
     * seeded only once per test. The grid row hangs off the form row through Usfcode.
     */
    private void userWithSettings(String uscode) throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('" + uscode + "')",
            "INSERT INTO UsFirms (UFcode, Uscode, Kacode) VALUES ('f" + uscode + "', '" + uscode + "', 'k1')",
            "INSERT INTO UsForms (Usfcode, Uscode, Firm) VALUES ('s" + uscode + "', '" + uscode + "', 'F1')",
            "INSERT INTO UsGrids (UGrcode, Usfcode) VALUES ('g" + uscode + "', 's" + uscode + "')",
            "INSERT INTO UsMenu (UMnCode, UsCode, MnCode, Firm) VALUES ('m" + uscode + "', '" + uscode + "', 'M1', 'F1')",
            "INSERT INTO UsReport (URpcode, Uscode, Frpcode) VALUES ('r" + uscode + "', '" + uscode + "', 'R1')",
            "INSERT INTO UsLevs (ULcode, Uscode, Level, Firm) VALUES ('l" + uscode + "', '" + uscode + "', 'L1', 'F1')");
    }

    /**
     * Joins seven sorted column lists with slashes, in the order UserReq, UsFirms, UsForms,
     * UsGrids, UsMenu, UsReport, UsLevs. For example, 8,U1/8/8/s8/8/8/8 means U1 still has a
     * UserReq row and only user 8 has settings.
     */
    private String settingsOwners() throws Exception {
        return values("SELECT Emp_id FROM UserReq ORDER BY 1") + "/" + values("SELECT Uscode FROM UsFirms ORDER BY 1")
            + "/" + values("SELECT Uscode FROM UsForms ORDER BY 1") + "/" + values("SELECT Usfcode FROM UsGrids ORDER BY 1")
            + "/" + values("SELECT UsCode FROM UsMenu ORDER BY 1") + "/" + values("SELECT Uscode FROM UsReport ORDER BY 1")
            + "/" + values("SELECT Uscode FROM UsLevs ORDER BY 1");
    }

    @Test
    void employeeSaveAndDelete() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1')");
        // Restarting the sequence at 7 makes the generated employee code predictable, so the
        // insert is expected to return CODE 7.
        sql("ALTER SEQUENCE SQ_EMPLOYEE RESTART WITH 7");

        assertEquals("{PERR=00000, CODE=7}", call(employeeSave("", "Petrov", "", 1)).toString());
        assertEquals("{PERR=00000, CODE=7}", call(employeeSave("7", "Sidorov", "p1", 0)).toString());
        assertEquals("[{LAST_NAME=Sidorov, PERCODE=p1, USED=0}]", rows("SELECT Last_Name, Percode, Used FROM Employee").toString());

        // Settings for users 7 and 8 show that deleting employee 7 removes that user's settings
        // and UserReq row while leaving user 8's.
        userWithSettings("7");
        userWithSettings("8");
        assertEquals("00000", call("CALL employee_del('7', 'U1')").get("PERR"));
        assertEquals("", values("SELECT Empcode FROM Employee"));
        assertEquals("8,U1/8/8/s8/8/8/8", settingsOwners());
        // Sorted by Emp_id the rows are 8 then U1, so 1,0 means the other user is flagged and the
        // caller is not.
        assertEquals("1,0", values("SELECT Employee FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void aBlankPercodeIsStoredAsNull() throws Exception {
        // A personnel code of two spaces is stored as null rather than as spaces.
        call(employeeSave("", "Petrov", "  ", 1));
        assertEquals("null", values("SELECT Percode FROM Employee"));
    }

    @Test
    void startusedMarksAKnownUserOnce() throws Exception {
        sql("INSERT INTO Employee (Empcode, Used) VALUES ('U1', 0)", "INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')");

        // The trailing space in the argument still matches employee U1. Used becomes 1 and only
        // U2's Employee flag is raised.
        assertEquals("00000", call("CALL startused('U1 ')").get("PERR"));
        assertEquals("1", values("SELECT Used FROM Employee"));
        assertEquals("1,0", values("SELECT Employee FROM UserReq ORDER BY Emp_id"));

        sql("UPDATE UserReq SET Employee = 0");
        // Starting an employee whose Used is already 1 raises no flag, so the change is announced
        // once.
        assertEquals("00000", call("CALL startused('U1')").get("PERR"));
        assertEquals("0,0", values("SELECT Employee FROM UserReq ORDER BY Emp_id"));

        // An unknown user code succeeds and changes nothing.
        assertEquals("00000", call("CALL startused('U9')").get("PERR"));
        assertEquals("0,0", values("SELECT Employee FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void endusedMarksTheUserFinished() throws Exception {
        sql("INSERT INTO Employee (Empcode, Used) VALUES ('U1', 1)", "INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')");

        // Ending work clears Used and raises U2's Employee flag but not U1's.
        assertEquals("00000", call("CALL endused('U1')").get("PERR"));
        assertEquals("0", values("SELECT Used FROM Employee"));
        assertEquals("0,1", values("SELECT Employee FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void userLevSaveAndDeleteWithItsEmployeesAndTheirSettings() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1')");

        // An empty group code with add flag 1 inserts group 1. Passing code 1 with flag 0 then
        // edits its description.
        assertEquals("{PERR=00000, CODE=1}", call("CALL user_lev_save('grp', 'Sales', 'start', 'L1', 'F1', '', 1, 'U1')").toString());
        assertEquals("{PERR=00000, CODE=1}", call("CALL user_lev_save('grp', 'Sales dept', 'start', 'L1', 'F1', '1', 0, 'U1')").toString());
        assertEquals("Sales dept", values("SELECT Description FROM User_lev"));

        // Employee 7 belongs to group 1 and employee 8 to group 2. Deleting group 1 must take
        // employee 7 and its settings with it but keep employee 8.
        sql("INSERT INTO Employee (Empcode, Uslcode) VALUES ('7', '1'), ('8', '2')");
        userWithSettings("1");
        userWithSettings("7");
        userWithSettings("8");
        sql("UPDATE UserReq SET (User_lev, Employee) = (0, 0)");
        assertEquals("00000", call("CALL user_lev_del('1', 'U1')").get("PERR"));
        assertEquals("", values("SELECT Uslcode FROM User_lev"));
        assertEquals("8", values("SELECT Empcode FROM Employee"));
        // Settings seeded under the group code 1 are removed too, although its UserReq row stays.
        // Employee 7 loses both its settings and its UserReq row.
        assertEquals("1,8,U1/8/8/s8/8/8/8", settingsOwners());
        // Rows sort as 1, 8, U1, so both users other than the caller are flagged, for User_lev and
        // for Employee alike.
        assertEquals("1,1,0", values("SELECT User_lev FROM UserReq ORDER BY Emp_id"));
        assertEquals("1,1,0", values("SELECT Employee FROM UserReq ORDER BY Emp_id"));
    }
}
