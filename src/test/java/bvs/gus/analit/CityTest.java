/*
 * Exercises the city_save and city_del procedures against the test database prepared through the
 * StandInTest helpers. Rows are seeded with sql, procedures are run with call and their PERR
 * output is compared to 00000, and tables are read back with values or rows. Each test checks the
 * data change and also the UserReq flags. The calling user U1 keeps 0 while the other user U2 is
 * set to 1.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CityTest extends StandInTest {
    @Test
    void addRenameAndDeleteACity() throws Exception {
        // The contragent k1 already points at city code c1, so the later rename and delete can be
        // seen reaching Kagents.
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')",
            "INSERT INTO Kagents (Kacode, Gorod, Citcode) VALUES ('k1', 'Moscow', 'c1')");

        // Add flag 1 (eighth argument) makes this an insert. The blank fifth argument ends up as a
        // null Fedcode, as the next check shows.
        assertEquals("00000", call("CALL city_save('c1','Moscow','Msk','495','','L1','F1',1,'U1','')").get("PERR"));
        assertEquals("{GOROD=Moscow, FEDCODE=null}", rows("SELECT Gorod, Fedcode FROM City WHERE Citcode = 'c1'").get(0).toString());
        assertEquals("0,1", values("SELECT City FROM UserReq ORDER BY Emp_id"));

        // Add flag 0 edits the row. The last argument is the old name; because it differs from the
        // new one, the contragent's Gorod follows the rename and U2's Kagents flag is raised.
        assertEquals("00000", call("CALL city_save('c1','Moskva','Msk','495','f1','L1','F1',0,'U1','Moscow')").get("PERR"));
        assertEquals("Moskva", values("SELECT Gorod FROM Kagents"));
        assertEquals("f1", values("SELECT Fedcode FROM City"));
        assertEquals("0,1", values("SELECT Kagents FROM UserReq ORDER BY Emp_id"));

        // Both flags are reset so that the delete's own flagging of City and Kagents can be seen.
        sql("UPDATE UserReq SET (City, Kagents) = (0, 0)");
        assertEquals("00000", call("CALL city_del('c1','U1')").get("PERR"));
        assertEquals("", values("SELECT Citcode FROM City"));
        // The delete keeps the contragent and only clears its Citcode to null.
        assertEquals("null", values("SELECT Citcode FROM Kagents"));
        assertEquals("0,1", values("SELECT City FROM UserReq ORDER BY Emp_id"));
        assertEquals("0,1", values("SELECT Kagents FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void keepingTheNameLeavesContragentsAlone() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')",
            "INSERT INTO City (Citcode, Gorod) VALUES ('c1', 'Moscow')",
            "INSERT INTO Kagents (Kacode, Gorod, Citcode) VALUES ('k1', 'Old name', 'c1')");

        // The old name passed last equals the new name. No contragent is updated and no Kagents
        // flag is raised, while the City flag still is.
        assertEquals("00000", call("CALL city_save('c1','Moscow','M','495','','L1','F1',0,'U1','Moscow')").get("PERR"));
        assertEquals("Old name", values("SELECT Gorod FROM Kagents"));
        assertEquals("0,0", values("SELECT Kagents FROM UserReq ORDER BY Emp_id"));
        assertEquals("0,1", values("SELECT City FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void aDuplicateCityIsRefusedAndRolledBack() throws Exception {
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U2')", "INSERT INTO City (Citcode, Gorod) VALUES ('c1', 'Moscow')");

        // Adding code c1 a second time fails. The first five characters of PERR hold SQLSTATE
        // 23505, a unique-key violation, and the next checks show both the name and U2's flag were
        // rolled back.
        String perr = call("CALL city_save('c1','Kazan','K','843','','L1','F1',1,'U1','')").get("PERR");
        assertEquals("23505", perr.substring(0, 5));
        assertEquals("Moscow", values("SELECT Gorod FROM City"));
        assertEquals("0", values("SELECT City FROM UserReq"));
    }
}
