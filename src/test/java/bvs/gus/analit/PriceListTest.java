package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Price lists, their dates and their suppliers. */
class PriceListTest extends StandInTest {
    /**
     * Builds 25 arguments. The quoted ';' stays a single argument, and kurs is sent as text so a
     * non-numeric rate reaches the procedure.
     */
    private static String prListSave(int id, String name, String kurs, int addRec) {
        return "CALL prList_save(" + id + ", '" + name + "', 'note', '/prices', '" + kurs + "', 'xls', ';', 2, 1,"
            + " 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 0, 8, " + addRec + ", 'U1')";
    }

    @Test
    void prListSaveDeleteAndClear() throws Exception {
        // Adding gives list code 1, and editing id 1 with addRec 0 returns the same code.
        assertEquals("{PERR=00000, CODE=1}", call(prListSave(0, "Wholesale", "74.5", 1)).toString());
        assertEquals("{PERR=00000, CODE=1}", call(prListSave(1, "Retail", "75", 0)).toString());
        // Prl_Kurs reads back with three decimals, so 75 shows as 75.000.
        assertEquals("[{PRL_NAME=Retail, PRL_KURS=75.000, FILETYPE=xls, COL_CENA=6, COL_SROK=8}]",
            rows("SELECT Prl_Name, Prl_Kurs, FileType, Col_Cena, Col_Srok FROM PrList").toString());
        // Rate high fails with 22018. Only the first five characters are compared, and the stored
        // rate stays 75.000, so the failed save changed nothing.
        assertEquals("22018", call(prListSave(1, "Retail", "high", 0)).get("PERR").substring(0, 5));
        assertEquals("75.000", values("SELECT Prl_Kurs FROM PrList"));

        sql("INSERT INTO PrlDate (Prld_id, Prl_id, Prld_Date) VALUES (1, 1, '2024-01-01'), (2, 1, '2024-02-01'), (3, 2, '2024-01-01')");
        // Clearing list 1 drops its dates 1 and 2 but keeps the list itself and list 2's date 3.
        assertEquals("{PERR=00000}", call("CALL prList_clear(1, 'U1')").toString());
        assertEquals("3/1", values("SELECT Prld_id FROM PrlDate") + "/" + values("SELECT Prl_id FROM PrList"));
        // Deleting list 1 leaves PrList empty, so values gives an empty string before the slash.
        assertEquals("{PERR=00000}", call("CALL prList_del(1, 'U1')").toString());
        assertEquals("/3", values("SELECT Prl_id FROM PrList") + "/" + values("SELECT Prld_id FROM PrlDate"));
    }

    @Test
    void prlDateSaveUpdatesAndAddsNothing() throws Exception {
        sql("INSERT INTO PrlDate (Prld_id, Prl_id, Prld_Date, Prld_Kurs) VALUES (5, 1, '2024-01-01', 1)");

        // addRec 0 updates row 5, and rate 15.5 is stored as 15.500.
        assertEquals("{PERR=00000, CODE=5}", call("CALL prlDate_save(5, '2024-03-15', '15.5', 'march', 0, 'U1')").toString());
        assertEquals("[{PRLD_DATE=2024-03-15, PRLD_KURS=15.500, PRLD_PRIM=march}]",
            rows("SELECT Prld_Date, Prld_Kurs, Prld_Prim FROM PrlDate").toString());
        // With addRec 1 the call still answers CODE 6, yet the count stays 1, so no row is added.
        assertEquals("{PERR=00000, CODE=6}", call("CALL prlDate_save(6, '2024-04-01', '1', 'new', 1, 'U1')").toString());
        assertEquals("1", values("SELECT COUNT(*) FROM PrlDate"));
        // An unreadable date fails with 22007.
        assertEquals("22007", call("CALL prlDate_save(5, 'someday', '1', 'x', 0, 'U1')").get("PERR").substring(0, 5));

        assertEquals("{PERR=00000}", call("CALL prlDate_del(5, 'U1')").toString());
        assertEquals("0", values("SELECT COUNT(*) FROM PrlDate"));
    }

    @Test
    void prlPostSaveReturnsTheSuppliersRowKey() throws Exception {
        // Restarting SQ_PRLPOST makes the new key a known 40.
        sql("ALTER SEQUENCE SQ_PRLPOST RESTART WITH 40");

        // id 0 with addRec 1 takes key 40 from the sequence. Editing 40 then overwrites every
        // field.
        assertEquals("{PERR=00000, CODE=40}", call("CALL prlPost_save(0, 7, 'k1', 'Horns', 'main', 1, 'U1')").toString());
        assertEquals("{PERR=00000, CODE=40}", call("CALL prlPost_save(40, 7, 'k2', 'Hooves', 'second', 0, 'U1')").toString());
        assertEquals("[{PRLP_ID=40, PRL_ID=7, PRLP_POST=k2, PRLP_POST_NAME=Hooves, PRLP_PRIM=second}]",
            rows("SELECT * FROM PrlPost").toString());

        assertEquals("{PERR=00000}", call("CALL prlPost_del(40, 'U1')").toString());
        assertEquals("0", values("SELECT COUNT(*) FROM PrlPost"));
    }

    @Test
    void prlsClearDateAllRemovesEveryDateOnOrBeforeTheGivenOne() throws Exception {
        sql("INSERT INTO PrlDate (Prld_id, Prl_id, Prld_Date) VALUES (1, 1, '2024-01-01'), (2, 1, '2024-02-01'), (3, 2, '2024-02-02')");

        // Every date up to and including 2024-02-01 goes, from any list. Date 3, on 2024-02-02,
        // stays.
        assertEquals("{PERR=00000}", call("CALL prls_Clear_Date_All('2024-02-01', 'U1')").toString());
        assertEquals("3", values("SELECT Prld_id FROM PrlDate"));
    }
}
