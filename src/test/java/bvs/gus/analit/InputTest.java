/*
 * Tests input_save, which takes no arguments and reads its input from the Pinput_save row seeded
 * before each test. It also tests PAScl2.Output_Change_oCena. The seeded row describes a receipt
 * of 3 units at price 10 with two price columns. Tests change single fields, such as lAddRec,
 * TypeTov, Nscl or iKol_Sclad, to steer the procedure into adding, editing, splitting or merging
 * Input rows. Results are checked in Input, Output, Generator and the UserReq flags.
 */
package bvs.gus.analit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Goods receipts from the caller's Pinput_save row, and the new prices carried on by PAScl2. */
class InputTest extends StandInTest {
    @BeforeEach
    void receiptRow() throws Exception {
        // Runs before every test, so each test starts with one pending receipt from U1: inventory
        // code i1 on Nscl S1, iKol 3, iCena 10 and prices 10 and 20. Its ID is the same key the
        // tests use for Generator rows.
        sql("INSERT INTO UserReq (Emp_id) VALUES ('U1'), ('U2')",
            "INSERT INTO Pinput_save (ID, Userid, lAddRec, TypeTov, Mode, Name, iKol_Sclad, ccSCLALL, NameScld_cNscl,"
            + " NameScld_cLevel, Input_cNscl, Input_cLevel, Input_ciCena, Input_ciNpar, Input_cProizv, Input_cNtamd,"
            + " Input_cSerNum, Input_cNds, Input_cNprod, Input_cAkc, lfm_inCena_1, lfm_inCena_2, lfm_inCena_3, lfm_inCena_4,"
            + " lfm_inCena_5, Input_c_inCena_1, Input_c_inCena_2, Input_c_inCena_3, Input_c_inCena_4, Input_c_inCena_5,"
            + " TypeDoc_pe_loc, TypeDoc_pr_loc, ScladSet_c_Valut_1, ScladSet_c_Valut_2, ScladSet_c_Valut_3, ScladSet_c_Valut_4,"
            + " ScladSet_c_Valut_5, ScladSet_c_iValBas, SerNum1, Inpcode, Inkcode, Nscl, Dateink, Tlcode, Artcode, Postcode,"
            + " iNpar, Proizv, Ntamd, CurEdi, iKol, iKolsa, iKols, rKol, iCena, iCena_2, iCena_3, Prizn, Prim, Level, Accept,"
            + " Inpfcode, Firm, Npv_1, Npv_2, Npv_3, Npv_4, Npv_5, SerNum, Nds, Nprod, Akc)"
            + " VALUES ('DB2ADMIN', 'U1', 1, 1, 0, '', 0, 'ALL', 'S1', 'L1', 'S1', 'L1', 10, 'np', 'pr', 'nt', '100', 18, 0, 0,"
            + " 10, 20, 0, 0, 0, 10, 20, 0, 0, 0, 'PE', 'PR', 'RUB', 'USD', '', '', '', 1, '100', 'i1', 'n1', 'S1',"
            + " '2024-01-10', 't', 'a1', 'k1', 'np', 'pr', 'nt', 'pcs', 3, 3, 3, 0, 10, 0, 0, '1', '', 'L1', 1, 'i1', 'F1',"
            + " 2, 2, 2, 2, 2, '100', 18, 0, 0)");
    }

    /**
     * Only the PERR output of the call is returned.
     */
    private String inputSave() throws Exception {
        return call("CALL input_save()").get("PERR");
    }

    @Test
    void addOneRow() throws Exception {
        assertEquals("00000", inputSave());
        // Adding copies the row into Input with Inpfcode equal to Inpcode, an empty Outcodep and
        // lArc 0. inCena_2 takes the second price, 20.
        assertEquals("[{INPCODE=i1, NSCL=S1, IKOL=3.000000, INCENA_2=20.000000, OUTCODEP=, LARC=0, INPFCODE=i1}]",
            rows("SELECT Inpcode, Nscl, iKol, inCena_2, Outcodep, lArc, Inpfcode FROM Input").toString());
        // DateInsert is checked only for being set, not for its value.
        assertEquals("1", values("SELECT COUNT(*) FROM Input WHERE DateInsert IS NOT NULL"));
        assertEquals("0,1", values("SELECT Input FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void addOneRowPerUnitWithCountingSerialNumbers() throws Exception {
        // TypeTov 2 makes input_save write one row per unit. With Generator at 50, iKol 3 gives
        // codes 50, 51 and 52, each with iKol 1 and a serial number counted up from SerNum1 100.
        // Generator is left at 53.
        sql("UPDATE Pinput_save SET TypeTov = 2", "INSERT INTO Generator (ID, Unique) VALUES ('DB2ADMIN', '50')");

        assertEquals("00000", inputSave());
        assertEquals("[{INPCODE=50, INPFCODE=50, IKOL=1.000000, SERNUM=100}, {INPCODE=51, INPFCODE=51, IKOL=1.000000, SERNUM=101},"
            + " {INPCODE=52, INPFCODE=52, IKOL=1.000000, SERNUM=102}]",
            rows("SELECT Inpcode, Inpfcode, iKol, SerNum FROM Input ORDER BY Inpcode").toString());
        assertEquals("53", values("SELECT Unique FROM Generator"));
    }

    @Test
    void theActivationCheckRefusesHere() throws Exception {
        // Mode 1 with this file name makes input_save fail. The check below shows that no Input
        // row and no UserReq flag were written.
        sql("UPDATE Pinput_save SET Mode = 1, Name = 'activator.txt'");
        assertNotEquals("00000", inputSave());
        assertEquals("0/0,0", values("SELECT COUNT(*) FROM Input") + "/" + values("SELECT Input FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void editCarriesANewPriceToLinkedReceiptsAndOutputs() throws Exception {
        inputSave();
        // Receipts i2 and i3 share Inpfcode i1. i2's document is type PE in RUB with Kurs_2 2, and
        // i3's is type XX in USD with Kurs_2 3. Outputs o1 and o2 of i1 sit on documents with
        // VidCena 2 and 1.
        sql("INSERT INTO Inakld (Inkcode, TypeDoc, ValBas, Kurs_2) VALUES ('n2', 'PE', 'RUB', 2), ('n3', 'XX', 'USD', 3)",
            "INSERT INTO Input (Inpcode, Inpfcode, Inkcode, Firm, Outcodep, iCena, inCena_1, inCena_2) VALUES"
            + " ('i2', 'i1', 'n2', 'F1', ' ', 10, 10, 20), ('i3', 'i1', 'n3', 'F1', ' ', 10, 10, 10)",
            "INSERT INTO Onakld (Onkcode, TypeDoc, VidCena) VALUES ('k1', 'RA', 2), ('k2', 'RA', 1)",
            "INSERT INTO Output (Outcode, Onkcode, Inpcode, oCena) VALUES ('o1', 'k1', 'i1', 10), ('o2', 'k2', 'i1', 10)",
            "UPDATE Pinput_save SET lAddRec = 2, iCena = 12, lfm_inCena_1 = 12, lfm_inCena_2 = 24, Ntamd = 'nt2'",
            "UPDATE UserReq SET Input = 0");

        assertEquals("00000", inputSave());
        // The new price 12 reaches i1 and i2, with inCena_2 24. For i3, inCena_1 becomes 36, which
        // equals 12 times the Kurs_2 of 3 on its document, and inCena_2 is 12. Ntamd nt2 reaches
        // all three rows.
        assertEquals("[{INPCODE=i1, ICENA=12.000000, INCENA_1=12.000000, INCENA_2=24.000000, NTAMD=nt2},"
            + " {INPCODE=i2, ICENA=12.000000, INCENA_1=12.000000, INCENA_2=24.000000, NTAMD=nt2},"
            + " {INPCODE=i3, ICENA=12.000000, INCENA_1=36.000000, INCENA_2=12.000000, NTAMD=nt2}]",
            rows("SELECT Inpcode, iCena, inCena_1, inCena_2, Ntamd FROM Input ORDER BY Inpcode").toString());
        // Only o1, on the VidCena 2 document, takes the new price 12; o2 keeps 10.
        assertEquals("12.000000,10.000000", values("SELECT oCena FROM Output ORDER BY Outcode"));
        // The edit raises U2's Output flag, and the caller's flag stays 0.
        assertEquals("0,1", values("SELECT Output FROM UserReq ORDER BY Emp_id"));
    }

    @Test
    void splitMovesAQuantityToANewRowThenMergesIntoIt() throws Exception {
        inputSave();
        // Generator 70 supplies the new code. Nscl S2 with iKol_Sclad 1 moves one unit: a new row
        // 70 on S2 gets iKol 1, and i1 keeps 2.
        sql("INSERT INTO Generator (ID, Unique) VALUES ('DB2ADMIN', '70')",
            "UPDATE Pinput_save SET lAddRec = 2, Nscl = 'S2', iKol_Sclad = 1");

        assertEquals("00000", inputSave());
        assertEquals("[{INPCODE=70, NSCL=S2, IKOL=1.000000, INPFCODE=70}, {INPCODE=i1, NSCL=S1, IKOL=2.000000, INPFCODE=i1}]",
            rows("SELECT Inpcode, Nscl, iKol, Inpfcode FROM Input ORDER BY Inpcode").toString());

        // iKol now matches i1's remaining 2, and iKol_Sclad is still 1, so one more unit moves.
        // Row 70 already exists on S2, so the unit is added to it (2) instead of making another
        // row, and i1 is left with 1.
        sql("UPDATE Pinput_save SET iKol = 2, iKolsa = 2, iKols = 2");
        assertEquals("00000", inputSave());
        assertEquals("[{INPCODE=70, NSCL=S2, IKOL=2.000000}, {INPCODE=i1, NSCL=S1, IKOL=1.000000}]",
            rows("SELECT Inpcode, Nscl, iKol FROM Input ORDER BY Inpcode").toString());

        // Moving the last unit merges it into 70, which reaches 3, and i1 no longer exists.
        sql("UPDATE Pinput_save SET iKol = 1, iKolsa = 1, iKols = 1");
        assertEquals("00000", inputSave());
        assertEquals("[{INPCODE=70, NSCL=S2, IKOL=3.000000}]", rows("SELECT Inpcode, Nscl, iKol FROM Input").toString());
    }

    @Test
    void splitOfTheWholeQuantityMovesTheRow() throws Exception {
        inputSave();
        // Moving all 3 units relocates row i1 itself to S2 and level L2, so no new row appears
        // even though no Generator row is seeded.
        sql("UPDATE Pinput_save SET lAddRec = 2, Nscl = 'S2', Level = 'L2', iKol_Sclad = 3");

        assertEquals("00000", inputSave());
        assertEquals("[{INPCODE=i1, NSCL=S2, LEVEL=L2, IKOL=3.000000}]", rows("SELECT Inpcode, Nscl, Level, iKol FROM Input").toString());
    }

    @Test
    void outputChangeOcenaCarriesANewPriceToTransfersBuiltOnTheOutput() throws Exception {
        // Receipt t1 was produced by output o1 (Outcodep o1). Output o2 of t1 is on a PR document
        // whose Lnkcode n3 is the document of receipt r3. Both receipt documents use Kurs_2 2.
        sql("INSERT INTO Inakld (Inkcode, ValBas, Kurs_2) VALUES ('n1', 'RUB', 2), ('n3', 'RUB', 2)",
            "INSERT INTO Input (Inpcode, Inkcode, Outcodep, iCena) VALUES ('t1', 'n1', 'o1', 10)",
            "INSERT INTO Onakld (Onkcode, Lnkcode, TypeDoc, VidCena) VALUES ('k2', 'n3', 'PR', 2)",
            "INSERT INTO Output (Outcode, Onkcode, Inpcode, oKol, oCena) VALUES ('o2', 'k2', 't1', 2, 10)",
            "INSERT INTO Input (Inpcode, Inkcode, Inpfcode, Outcodep, iKol, Npv_1, iCena, Firm) VALUES ('r3', 'n3', 'r3', ' ', 3, 2, 1, 'F1')");

        // Called directly with the test database's connection, the method returns true for output
        // o1 and price 50.
        assertEquals(true, PAScl2.Output_Change_oCena("o1", 50, db.connection(), "RUB", "USD", "", "", "", 1, "PE", "PR", "DB2ADMIN", "F1", "L1"));
        // t1 takes 50 with inCena_2 100, and r3 takes 33.33 with inCena_2 66.66. On both rows
        // inCena_2 is twice inCena_1, matching Kurs_2 2.
        assertEquals("[{INPCODE=r3, ICENA=33.330000, INCENA_1=33.330000, INCENA_2=66.660000},"
            + " {INPCODE=t1, ICENA=50.000000, INCENA_1=50.000000, INCENA_2=100.000000}]",
            rows("SELECT Inpcode, iCena, inCena_1, inCena_2 FROM Input ORDER BY Inpcode").toString());
        // The only Output row is o2, the output of t1, and it now carries 50 as well.
        assertEquals("50.000000", values("SELECT oCena FROM Output"));
    }
}
