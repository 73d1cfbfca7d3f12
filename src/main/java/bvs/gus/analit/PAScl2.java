/*
 * Propagates a changed price through linked stock records in the Input, Output, Inakld and Onakld
 * tables, using one JDBC connection supplied by the caller. input_change_icena_ex and
 * Output_Change_oCena write the new price to matching Input rows, along with five currency prices
 * derived from rates stored in Inakld. They then follow each dependent Output row: where its
 * Onakld VidCena is 2 the Output price is set too, and where its TypeDoc contains the PR code
 * SclCalc_CenaArtStruct recomputes a weighted price for the linked record. SclCalc_CenaArtStruct
 * writes that price and then calls input_change_icena_ex, so the methods call each other along the
 * chain of links. Every UPDATE is preceded by a PAjurnal call with a matching condition, and
 * nothing here commits or rolls back.
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holder of static routines; each method receives the connection and the five currency settings as
 * arguments rather than keeping state.
 */
public class PAScl2 {

	public PAScl2() {}

	// Doubles single quotes so free text can be placed inside an SQL string literal
	private static String sqlQuote(String value) {
		// A null argument comes back as null, and the string concatenation in the caller then
		// writes the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Applies a new price to the Input rows whose Inpfcode equals cInpcode, excluding the row
	 * cInpcode itself, then follows the Output rows of the group's blank-Outcodep rows to push the
	 * price onward. The first loop copies iNpar, Proizv, Ntamd and SerNum to each row it reads;
	 * prices are written only to rows with a blank Outcodep and at least one Inakld row. Returns
	 * true unless a nested SclCalc_CenaArtStruct call returned false.
	 */
	public static boolean input_change_icena_ex( String cInpcode,		double iCena_new,				String	iNpar_new	, 	String	Proizv_new,
						           				String Ntamd_new,		String SerNum_new, 			double Nds_new, 	double Nprod_new, 
						           				double Akc_new,			double inCena_1_new,		double inCena_2_new,double inCena_3_new,
						           				double inCena_4_new,	double inCena_5_new,		String TYPEDOC_PE_LOC,
						           				String TYPEDOC_PR_LOC,	Connection con1,			String ScladSet_cValut_1,
						           				String ScladSet_cValut_2,String ScladSet_cValut_3,	String ScladSet_cValut_4,
						           				String ScladSet_cValut_5,int ScladSet_ciValBas,		String ID, String cFirm,
						           				String cLevel)
			throws SQLException, Exception {

		// Rows of the same group other than cInpcode itself; the Stmt7 query below differs by not
		// excluding it and by keeping only rows with a blank Outcodep.
		PreparedStatement Stmt1 = con1.prepareStatement("SELECT CHAR(Inpcode), CHAR(Outcodep), CHAR(Inkcode), CHAR(Firm)"+
		               			 " FROM Input"+
						   		 " WHERE Inpcode <> ? "+
						   		 "AND Inpfcode = ? ");
		// Each inner query has its own Statement because an outer result set stays open while the
		// inner ones run, and re-executing the same Statement would close it.
		Statement Stmt2 = con1.createStatement();
		Statement Stmt3 = con1.createStatement();
		Statement Stmt4 = con1.createStatement();
		Statement Stmt5 = con1.createStatement();
		Statement Stmt6 = con1.createStatement();
		PreparedStatement Stmt7 = con1.prepareStatement("SELECT CHAR(Inpcode) FROM Input "+
				                 "WHERE Inpfcode = ? "+
				                 "AND LENGTH(LTRIM(RTRIM(Outcodep))) = 0 ");
		Statement Stmt8 = con1.createStatement();
		Statement Stmt9 = con1.createStatement();
		Statement Stmt10 = con1.createStatement();
		Statement Stmt11 = con1.createStatement();

		String	Input_Inpcode = "";		String	Input_Outcodep = "";		String	Input_Inkcode = "";
		String	Input_Firm = "";		String	Inakld_TypeDoc = "";		String	Inakld_ValBas = "";
		String	Output_Outcode = ""; 	String	Output_Onkcode = ""; 		String	Onakld_Onkcode = "";
		String	Onakld_Lnkcode = ""; 	String	Onakld_TypeDoc = ""; 		String	cInpcode_cur = "";
		String	Trim_Input_Outcodep = "";
		String	Trim_Inakld_TypeDoc = "";

		// The document-type codes are trimmed once here and then matched as substrings of TypeDoc
		// below.
		String	Trim_TYPEDOC_PE_LOC = TYPEDOC_PE_LOC.trim();
		String	Trim_TYPEDOC_PR_LOC = TYPEDOC_PR_LOC.trim();

		String	Where_Clause = "";
		int		Onakld_VidCena = 0;		int		iiValBas = 0;
		int 	nRecs_1 = 0;			int 	nRecs_2 = 0;

		double	Inakld_Kurs_2 = 0;			double	Inakld_Kurs_3 = 0;
		double	Inakld_Kurs_4 = 0;			double	Inakld_Kurs_5 = 0;
		// The Kurs values read from Inakld, rearranged by the base slot so that index n is the
		// rate applied to inCena_n.
		double	lfm_Kurs_cur_1 = 0;			double	lfm_Kurs_cur_2 = 0;
		double	lfm_Kurs_cur_3 = 0;			double	lfm_Kurs_cur_4 = 0;
		double	lfm_Kurs_cur_5 = 0;

		ResultSet rs1 = null;	ResultSet rs2 = null;	ResultSet rs3 = null;
		boolean	llRetVal = true;

		try {
			Stmt1.setString(1, cInpcode);
			Stmt1.setString(2, cInpcode);
			rs1 = Stmt1.executeQuery();
			// Both loops test llRetVal so that a false from SclCalc_CenaArtStruct ends the walk;
			// in this first loop nothing assigns it, so it runs to the end of the result set.
			while ( rs1.next() && llRetVal ) {
				Input_Inpcode = rs1.getString(1);
				Input_Outcodep = rs1.getString(2);
				Input_Inkcode = rs1.getString(3);
				Input_Firm = rs1.getString(4);
				Trim_Input_Outcodep = Input_Outcodep.trim();

				// PAjurnal.Input is called before each UPDATE of Input with the same condition
				// text, so if either condition changes, the other must change with it.
				Where_Clause = "Inpcode = '"+Input_Inpcode+"' ";

				PAjurnal.Input(con1,Where_Clause,ID,"U","Input_Change_iCena");

				// The descriptive fields are copied to every row of the group, whatever its
				// Outcodep, before any price logic runs.
				Stmt2.executeUpdate("UPDATE Input SET iNpar = '"+sqlQuote(iNpar_new)+"', "+
	                    			"Proizv = '"+sqlQuote(Proizv_new)+"', "+
			               			"Ntamd = '"+sqlQuote(Ntamd_new)+"', "+
	                    			"SerNum = '"+sqlQuote(SerNum_new)+"' "+
									"WHERE Inpcode = '"+Input_Inpcode+"' ");

				// Only rows with a blank Outcodep get new prices here; rows with an Outcodep keep
				// their current prices in this method.
				if ( Trim_Input_Outcodep.length() == 0 ) {
					// COUNT always returns one row, so nRecs_1 is refreshed for each Input row; a
					// zero skips the price update and leaves the row with only the field copy
					// above.
					rs2 = Stmt3.executeQuery("SELECT INTEGER(COUNT(*)) FROM Inakld "+
							                 "WHERE Inkcode = '"+Input_Inkcode+"' ");
					while ( rs2.next() ) {
						nRecs_1 = rs2.getInt(1);
					}

					if ( nRecs_1 > 0 ) {
						rs2 = Stmt4.executeQuery("SELECT CHAR(TypeDoc), CHAR(ValBas), DOUBLE(Kurs_2), DOUBLE(Kurs_3), DOUBLE(Kurs_4), DOUBLE(Kurs_5) "+
								                 "FROM Inakld WHERE Inkcode = '"+Input_Inkcode+"' ");
						// If several Inakld rows share the Inkcode, the values from the last row
						// read are the ones kept.
						while ( rs2.next() ) {
							Inakld_TypeDoc = rs2.getString(1);
							Inakld_ValBas  = rs2.getString(2);
							Inakld_Kurs_2  = rs2.getDouble(3);
							Inakld_Kurs_3  = rs2.getDouble(4);
							Inakld_Kurs_4  = rs2.getDouble(5);
							Inakld_Kurs_5  = rs2.getDouble(6);
						}

						Trim_Inakld_TypeDoc = Inakld_TypeDoc.trim();
						// The slot number returned drives the switch below; only 1 to 5 are
						// handled, and any other value leaves the rates as they were.
						iiValBas = PAScl.SclCalc_ValBas(Inakld_ValBas,ScladSet_cValut_1,ScladSet_cValut_2,ScladSet_cValut_3,
		            							        ScladSet_cValut_4,ScladSet_cValut_5,ScladSet_ciValBas);

						// The base slot gets rate 1, and slot 1 takes the rate stored for the base
						// slot because no Kurs_1 is read. For example, iiValBas 3 with Kurs_2 0.5,
						// Kurs_3 80, Kurs_4 0 and Kurs_5 2 gives the rates 80, 0.5, 1, 0 and 2.
						switch (iiValBas) {
							case 1:	lfm_Kurs_cur_1 = 1;
									lfm_Kurs_cur_2 = Inakld_Kurs_2;
									lfm_Kurs_cur_3 = Inakld_Kurs_3;
									lfm_Kurs_cur_4 = Inakld_Kurs_4;
									lfm_Kurs_cur_5 = Inakld_Kurs_5;
									break;
							case 2:	lfm_Kurs_cur_1 = Inakld_Kurs_2;
									lfm_Kurs_cur_2 = 1;
									lfm_Kurs_cur_3 = Inakld_Kurs_3;
									lfm_Kurs_cur_4 = Inakld_Kurs_4;
									lfm_Kurs_cur_5 = Inakld_Kurs_5;
									break;
							case 3:	lfm_Kurs_cur_1 = Inakld_Kurs_3;
									lfm_Kurs_cur_2 = Inakld_Kurs_2;
									lfm_Kurs_cur_3 = 1;
									lfm_Kurs_cur_4 = Inakld_Kurs_4;
									lfm_Kurs_cur_5 = Inakld_Kurs_5;
									break;
							case 4:	lfm_Kurs_cur_1 = Inakld_Kurs_4;
									lfm_Kurs_cur_2 = Inakld_Kurs_2;
									lfm_Kurs_cur_3 = Inakld_Kurs_3;
									lfm_Kurs_cur_4 = 1;
									lfm_Kurs_cur_5 = Inakld_Kurs_5;
									break;
							case 5:	lfm_Kurs_cur_1 = Inakld_Kurs_5;
									lfm_Kurs_cur_2 = Inakld_Kurs_2;
									lfm_Kurs_cur_3 = Inakld_Kurs_3;
									lfm_Kurs_cur_4 = Inakld_Kurs_4;
									lfm_Kurs_cur_5 = 1;
									break;
						}
						
						// Rows whose trimmed TypeDoc is exactly two characters and contains the PE
						// code, and whose Firm matches cFirm ignoring case, take all the passed
						// prices plus Nds, Nprod and Akc as given. All other rows get prices
						// derived from iCena_new.
						if ( Inakld_TypeDoc.indexOf(Trim_TYPEDOC_PE_LOC) >= 0 &&
							 Trim_Inakld_TypeDoc.length() == 2 && Input_Firm.equalsIgnoreCase(cFirm) ) {

							Where_Clause = "Inpcode = '"+Input_Inpcode+"' ";

							PAjurnal.Input(con1,Where_Clause,ID,"U","Input_Change_iCena");

							// Prices are rounded to 6 places and cast to DECIMAL(16,6); Nds, Nprod
							// and Akc are rounded to 2 places and cast to DECIMAL(6,2).
							Stmt5.executeUpdate("UPDATE Input SET iCena = DECIMAL(ROUND("+iCena_new+",6),16,6), "+
												"inCena_1 = DECIMAL(ROUND("+inCena_1_new+",6),16,6), "+
												"inCena_2 = DECIMAL(ROUND("+inCena_2_new+",6),16,6), "+
												"inCena_3 = DECIMAL(ROUND("+inCena_3_new+",6),16,6), "+
												"inCena_4 = DECIMAL(ROUND("+inCena_4_new+",6),16,6), "+
												"inCena_5 = DECIMAL(ROUND("+inCena_5_new+",6),16,6), "+
												"Nds = DECIMAL(ROUND("+Nds_new+",2),6,2), "+
												"Nprod = DECIMAL(ROUND("+Nprod_new+",2),6,2), "+
												"Akc = DECIMAL(ROUND("+Akc_new+",2),6,2) "+
												"WHERE Inpcode = '"+Input_Inpcode+"' ");
						} else {

							Where_Clause = "Inpcode = '"+Input_Inpcode+"' ";

							PAjurnal.Input(con1,Where_Clause,ID,"U","Input_Change_iCena");

							// Each currency price is iCena_new times its rate, or 0 where the rate
							// is not positive. With rates 80, 0.5, 1, 0, 2 and iCena_new 10, this
							// writes 800, 5, 10, 0 and 20. Nds, Nprod and Akc stay untouched in
							// this branch.
							Stmt6.executeUpdate("UPDATE Input SET iCena = DECIMAL(ROUND("+iCena_new+",6),16,6), "+
												"inCena_1 = DECIMAL(ROUND("+(lfm_Kurs_cur_1>0?iCena_new*lfm_Kurs_cur_1:0)+",6),16,6), "+
												"inCena_2 = DECIMAL(ROUND("+(lfm_Kurs_cur_2>0?iCena_new*lfm_Kurs_cur_2:0)+",6),16,6), "+
												"inCena_3 = DECIMAL(ROUND("+(lfm_Kurs_cur_3>0?iCena_new*lfm_Kurs_cur_3:0)+",6),16,6), "+
							                    "inCena_4 = DECIMAL(ROUND("+(lfm_Kurs_cur_4>0?iCena_new*lfm_Kurs_cur_4:0)+",6),16,6), "+
							 					"inCena_5 = DECIMAL(ROUND("+(lfm_Kurs_cur_5>0?iCena_new*lfm_Kurs_cur_5:0)+",6),16,6) "+
							 					"WHERE Inpcode = '"+Input_Inpcode+"' ");
						}
					}
				}
			}

			// These six statements serve only the first loop and are released before the second;
			// the finally block closes them again, which JDBC defines as having no effect on a
			// closed statement.
			Stmt1.close();
			Stmt2.close();
			Stmt3.close();
			Stmt4.close();
			Stmt5.close();
			Stmt6.close();

//-----------------------------   LOOP02   ---------------------------------------
			Stmt7.setString(1, cInpcode);
			// Second pass: the group's blank-Outcodep rows, which include cInpcode itself when its
			// own Inpfcode equals cInpcode, are followed to their Output rows.
			rs1 = Stmt7.executeQuery();
			while ( rs1.next() && llRetVal ) {
				cInpcode_cur = rs1.getString(1);
				rs2 = Stmt8.executeQuery("SELECT CHAR(Outcode), CHAR(Onkcode) FROM Output "+
						                 "WHERE Inpcode = '"+cInpcode_cur+"' ");
				while ( rs2.next() && llRetVal ) {
					Output_Outcode = rs2.getString(1);
					Output_Onkcode = rs2.getString(2);

					// As in the first loop, the count decides whether the Onakld fields are read;
					// when it is zero, the Output row is passed over, and when several rows exist,
					// the last one wins.
					rs3 = Stmt9.executeQuery("SELECT INTEGER(COUNT(*)) FROM Onakld "+
							                 "WHERE Onkcode = '"+Output_Onkcode+"' ");
					while ( rs3.next() ) {
						nRecs_2 = rs3.getInt(1);
					}

					if ( nRecs_2 > 0 ) {
						rs3 = Stmt10.executeQuery("SELECT CHAR(Onkcode), CHAR(Lnkcode), CHAR(TypeDoc), INTEGER(VidCena) "+
						                         "FROM Onakld WHERE Onkcode = '"+Output_Onkcode+"' ");
				        while ( rs3.next() ) {
				        	Onakld_Onkcode = rs3.getString(1);
				        	Onakld_Lnkcode = rs3.getString(2);
				        	Onakld_TypeDoc = rs3.getString(3);
				        	Onakld_VidCena = rs3.getInt(4);
				        }

				        // Only Output rows whose Onakld VidCena is 2 have oCena overwritten with
				        // iCena_new; other values leave oCena unchanged.
				        if ( Onakld_VidCena == 2 ) {
							Where_Clause = "Outcode = '"+Output_Outcode+"' ";
							PAjurnal.Output(con1,Where_Clause,ID,"U","Input_Change_iCena");

							Stmt11.executeUpdate("UPDATE Output SET oCena = DECIMAL(ROUND("+iCena_new+",6),16,6) "+
									             "WHERE Outcode = '"+Output_Outcode+"' ");
				        }

						// When TypeDoc contains the PR code, the Onakld Onkcode and Lnkcode go to
						// SclCalc_CenaArtStruct, which recalculates the linked record and calls
						// back into this method; a false return stops both loops.
						if ( Onakld_TypeDoc.indexOf(Trim_TYPEDOC_PR_LOC) >= 0 && llRetVal ) {
							llRetVal = SclCalc_CenaArtStruct(Onakld_Onkcode,Onakld_Lnkcode,cInpcode_cur,iCena_new,con1,
									                         ScladSet_cValut_1,ScladSet_cValut_2,ScladSet_cValut_3,
			           										 ScladSet_cValut_4,ScladSet_cValut_5,ScladSet_ciValBas,
			           										 TYPEDOC_PE_LOC,TYPEDOC_PR_LOC,ID);
						}
					}				
				}
			}

			// Only the last result set held in each variable is closed here; earlier ones were
			// closed when their statement ran its next query.
			if ( rs1 != null ) {
				rs1.close();
			}

			if ( rs2 != null ) {
				rs2.close();
			}

			if ( rs3 != null ) {
				rs3.close();
			}

			Stmt7.close();
			Stmt8.close();
			Stmt9.close();
			Stmt10.close();
			Stmt11.close();

		} catch ( SQLException ex ) {
			// llRetVal is set, but the exception is rethrown, so callers see the exception rather
			// than a false return, and the finally block still closes every statement.
			if ( ex != null ) {
				llRetVal = false;
			}
			throw ex;
		} catch ( Exception ex ) {
			if( ex != null ) {
				llRetVal = false;
			}
			throw ex;
		} finally {
			// Closing the statements also closes their result sets, on the error path too.
			Stmt1.close();	Stmt2.close();	Stmt3.close();	Stmt4.close();	Stmt5.close();
			Stmt6.close();	Stmt7.close();	Stmt8.close();	Stmt9.close();	Stmt10.close();	Stmt11.close();
		}
		// True unless a nested SclCalc_CenaArtStruct call returned false.
		return llRetVal;
	}

	/**
	 * Sets oCena_new as iCena on every Input row whose Outcodep is cOutcode and that has an Inakld
	 * row, deriving the currency prices from that row's rates. It then follows each such row's
	 * Output rows the way the second pass of input_change_icena_ex does. Unlike that method, it
	 * applies no Outcodep, TypeDoc or firm checks and reads only the first Inakld and Onakld row.
	 */
	public static boolean Output_Change_oCena(String cOutcode, double oCena_new, Connection con,
						           				String ScladSet_cValut_1, String ScladSet_cValut_2, String ScladSet_cValut_3,
	           									String ScladSet_cValut_4, String ScladSet_cValut_5, int ScladSet_ciValBas,
	           									String TYPEDOC_PE_LOC, String TYPEDOC_PR_LOC, 
	           									String ID, String lfm_Firm, String lfm_Level)
						throws SQLException, Exception {

		boolean llRetVal = true;		String cInpcode_cur = "";		String Input_Inkcode = "";

		String Inakld_ValBas = "";		String Where_Clause = "";

		int iiValBas = 0;
		double Inakld_Kurs_2 = 0; 		double Inakld_Kurs_3 = 0;		double Inakld_Kurs_4 = 0;		double Inakld_Kurs_5 = 0;
		double lfm_Kurs_cur_1 = 0;		double lfm_Kurs_cur_2 = 0;		double lfm_Kurs_cur_3 = 0;
		double lfm_Kurs_cur_4 = 0;		double lfm_Kurs_cur_5 = 0;

		// Selects the Input rows whose Outcodep is cOutcode; Inpcode is read by its alias and
		// Inkcode by position.
		PreparedStatement Stmt1 = con.prepareStatement("SELECT CHAR(Inpcode) AS Inpcode, CHAR(Inkcode) "+
                             		 "FROM Input "+
				          			 "WHERE Input.Outcodep = ?");
		Statement Stmt2 = con.createStatement();
		Statement Stmt3 = con.createStatement();
		Statement Stmt4 = con.createStatement();
		Statement Stmt5 = con.createStatement();
		Statement Stmt6 = con.createStatement();

		ResultSet rsOutput = null;		ResultSet rsInput = null;
		ResultSet rsOnakld = null;		ResultSet rs = null;

		try {

			Stmt1.setString(1, cOutcode);
			rsInput = Stmt1.executeQuery();

			while ( rsInput.next() && llRetVal) {

				cInpcode_cur = rsInput.getString("Inpcode");
				Input_Inkcode = rsInput.getString(2);

				// Stmt6 is re-executed for every Input row, which closes the previous rs; only the
				// first Inakld row is used, and an Input row without one is skipped together with
				// its Output rows.
				rs = Stmt6.executeQuery("SELECT CHAR(ValBas), DOUBLE(Kurs_2), DOUBLE(Kurs_3), DOUBLE(Kurs_4), DOUBLE(Kurs_5) "+
		                   				"FROM Inakld WHERE Inkcode = '"+Input_Inkcode+"' ");

				if ( rs.next()) {

					Inakld_ValBas = rs.getString(1);

					Inakld_Kurs_2 = rs.getDouble(2);
					Inakld_Kurs_3 = rs.getDouble(3);
					Inakld_Kurs_4 = rs.getDouble(4);
					Inakld_Kurs_5 = rs.getDouble(5);

					iiValBas = PAScl.SclCalc_ValBas(Inakld_ValBas,ScladSet_cValut_1,ScladSet_cValut_2,ScladSet_cValut_3,
									                ScladSet_cValut_4,ScladSet_cValut_5,ScladSet_ciValBas);

					// Same rate layout as in input_change_icena_ex. For example, iiValBas 2 with
					// Kurs_2 90 and Kurs_3 1.1 gives rates 90, 1 and 1.1 for slots 1 to 3, so an
					// oCena_new of 5 writes 450, 5 and 5.5.
					switch (iiValBas) {
						case 1: lfm_Kurs_cur_1 = 1;
								lfm_Kurs_cur_2 = Inakld_Kurs_2;
								lfm_Kurs_cur_3 = Inakld_Kurs_3;
								lfm_Kurs_cur_4 = Inakld_Kurs_4;
								lfm_Kurs_cur_5 = Inakld_Kurs_5;
								break;
						case 2:	lfm_Kurs_cur_1 = Inakld_Kurs_2;
								lfm_Kurs_cur_2 = 1;
								lfm_Kurs_cur_3 = Inakld_Kurs_3;
								lfm_Kurs_cur_4 = Inakld_Kurs_4;
								lfm_Kurs_cur_5 = Inakld_Kurs_5;
								break;
						case 3:	lfm_Kurs_cur_1 = Inakld_Kurs_3;
								lfm_Kurs_cur_2 = Inakld_Kurs_2;
								lfm_Kurs_cur_3 = 1;
								lfm_Kurs_cur_4 = Inakld_Kurs_4;
								lfm_Kurs_cur_5 = Inakld_Kurs_5;
								break;
						case 4:	lfm_Kurs_cur_1 = Inakld_Kurs_4;
								lfm_Kurs_cur_2 = Inakld_Kurs_2;
								lfm_Kurs_cur_3 = Inakld_Kurs_3;
								lfm_Kurs_cur_4 = 1;
								lfm_Kurs_cur_5 = Inakld_Kurs_5;
								break;
						case 5: lfm_Kurs_cur_1 = Inakld_Kurs_5;
								lfm_Kurs_cur_2 = Inakld_Kurs_2;
								lfm_Kurs_cur_3 = Inakld_Kurs_3;
								lfm_Kurs_cur_4 = Inakld_Kurs_4;
								lfm_Kurs_cur_5 = 1;
								break;
					}

					Where_Clause = "Inpcode = '"+cInpcode_cur+"'";

					PAjurnal.Input(con,Where_Clause,ID,"U","Output_Change_oCena");
					 // iCena is the new price itself; each inCena_n is that price times its rate,
					 // or 0 when the rate is not positive.
					 Stmt2.executeUpdate("UPDATE Input SET iCena = DECIMAL(ROUND("+oCena_new+",6),16,6), "+
							    		 "inCena_1 = DECIMAL(ROUND("+(lfm_Kurs_cur_1>0?oCena_new*lfm_Kurs_cur_1:0)+",6),16,6), "+
							    		 "inCena_2 = DECIMAL(ROUND("+(lfm_Kurs_cur_2>0?oCena_new*lfm_Kurs_cur_2:0)+",6),16,6), "+
							    		 "inCena_3 = DECIMAL(ROUND("+(lfm_Kurs_cur_3>0?oCena_new*lfm_Kurs_cur_3:0)+",6),16,6), "+
							    		 "inCena_4 = DECIMAL(ROUND("+(lfm_Kurs_cur_4>0?oCena_new*lfm_Kurs_cur_4:0)+",6),16,6), "+
							    		 "inCena_5 = DECIMAL(ROUND("+(lfm_Kurs_cur_5>0?oCena_new*lfm_Kurs_cur_5:0)+",6),16,6) "+
							    		 "WHERE Inpcode = '"+cInpcode_cur+"'");

					 // Stmt3 and Stmt4 are re-executed per row, so the inner loop only sees Output
					 // rows of the current Input row.
					 rsOutput = Stmt3.executeQuery("SELECT CHAR(Onkcode) AS Onkcode, CHAR(Outcode) AS Outcode "+
							                       "FROM Output "+
							                       "WHERE Output.Inpcode = '"+cInpcode_cur+"'");

					while ( rsOutput.next() && llRetVal) {

						rsOnakld = Stmt4.executeQuery("SELECT INTEGER(VidCena) AS VidCena, CHAR(TypeDoc) AS TypeDoc, "+
												      "CHAR(Onkcode) AS Onkcode, CHAR(Lnkcode) AS Lnkcode "+
												      "FROM Onakld "+
												      "WHERE Onakld.Onkcode = '"+rsOutput.getString("Onkcode")+"'");

						// Only the first Onakld row of each Output row is examined: VidCena 2
						// overwrites oCena, and a TypeDoc containing the trimmed PR code starts
						// the linked recalculation.
						if ( rsOnakld.next()) {
							if ( rsOnakld.getInt("VidCena") == 2 )
							{
								Where_Clause = "Outcode = '"+rsOutput.getString("Outcode")+"'";
								PAjurnal.Output(con,Where_Clause,ID,"U","Output_Change_oCena");
						        Stmt5.executeUpdate("UPDATE Output SET oCena = DECIMAL(ROUND("+oCena_new+",6),16,6) "+
											        "WHERE Outcode = '"+rsOutput.getString("Outcode")+"'");
							}
							// The PR code is trimmed inline here, matching Trim_TYPEDOC_PR_LOC in
							// input_change_icena_ex.
							if ( rsOnakld.getString("TypeDoc").indexOf(TYPEDOC_PR_LOC.trim()) >= 0 && llRetVal) {
								llRetVal = SclCalc_CenaArtStruct(rsOnakld.getString("Onkcode"),rsOnakld.getString("Lnkcode"),
										                        cInpcode_cur,oCena_new,con,
		           										        ScladSet_cValut_1,ScladSet_cValut_2,ScladSet_cValut_3,
								                         		ScladSet_cValut_4,ScladSet_cValut_5,ScladSet_ciValBas,
												         		TYPEDOC_PE_LOC,TYPEDOC_PR_LOC,ID);
							}
						}
					}
				}
			}
			
			if ( rsOutput != null ) {
				rsOutput.close();
			}
	
			if ( rsInput != null ) {
				rsInput.close();
			}
	
			if ( rsOnakld != null ) {
				rsOnakld.close();
			}

			if ( rs != null ) {
				rs.close();
			}

			Stmt1.close();
			Stmt2.close();
			Stmt3.close();
			Stmt4.close();
			Stmt5.close();
			Stmt6.close();

		} catch ( SQLException ex ) {
			if ( ex != null ) {
				llRetVal = false;
			}
			throw ex;
		} catch ( Exception ex ) {
			if( ex != null ) {
 				llRetVal = false;
			}
			throw ex;
		} finally {
			// Closing the statements also closes their result sets, on the error path too.
			Stmt1.close();	Stmt2.close();	Stmt3.close();	Stmt4.close();	Stmt5.close();	Stmt6.close();
		}
		return llRetVal;
	}

	/**
	 * Recomputes the price of the Inakld record cLnkcode from all Output rows sharing cOnkcode,
	 * weighting each row's oKol by its source Input price and using iCena_new for the row
	 * cInpcode. The result is rounded with the Npv_ value of the base slot and written, with its
	 * currency prices, to every Input row with that Inkcode. It then calls input_change_icena_ex
	 * for the first of those rows to carry the change further.
	 */
	public static boolean SclCalc_CenaArtStruct(String cOnkcode,	String cLnkcode,		String cInpcode,			double iCena_new,
					// cOnkcode - КОД ВНУТРИ. ПЕРЕМЕЩЕНИЯ
					// cLnkcode - ПРИХОД, СВЯЗАННЫЙ С ПЕРЕМЕЩЕНИЕМ
					// cInpcode - КОД ПРИХОДА С ТЕКУЩЕЙ НОВОЙ ЦЕНОЙ
					//            "КОД ВХОДЫ" С ИЗМЕНЯЕМОЙ ЦЕНОЙ
						        Connection con, 		String ScladSet_cValut_1,	String ScladSet_cValut_2,
						        String ScladSet_cValut_3,String ScladSet_cValut_4,	String ScladSet_cValut_5,
						        int ScladSet_ciValBas,	String TYPEDOC_PE_LOC,		String TYPEDOC_PR_LOC,
						        String ID )
			throws SQLException, Exception {

		String Where_Clause = "";

		double iSumma = 0;
		double lfm_Kurs_cur_1 = 0;		double lfm_Kurs_cur_2 = 0;	double lfm_Kurs_cur_3 = 0;
		double lfm_Kurs_cur_4 = 0;		double lfm_Kurs_cur_5 = 0;	double iCena = 0;

		int iiValBas = 0;		int nRound = 0;

		boolean llRetVal = true;

		// Output rows sharing cOnkcode; Stmt2 is re-executed per row to fetch the price of each
		// row's Input source.
		PreparedStatement Stmt1 = con.prepareStatement("SELECT CHAR(Inpcode) AS Inpcode, DOUBLE(oKol) AS oKol FROM Output "+
									 "WHERE Onkcode = ?");
		Statement Stmt2 = con.createStatement();
		PreparedStatement Stmt3 = con.prepareStatement("SELECT CHAR(Inkcode) AS Inkcode, DOUBLE(Kurs_2) "+
				         			 "AS Kurs_2, DOUBLE(Kurs_3) AS Kurs_3, DOUBLE(Kurs_4) AS Kurs_4, DOUBLE(Kurs_5) AS Kurs_5, "+
								 	 "CHAR(ValBas) AS ValBas "+
									 "FROM Inakld WHERE Inakld.Inkcode = ?");
		Statement Stmt4 = con.createStatement();
		Statement Stmt5 = con.createStatement();
		Statement Stmt6 = con.createStatement();

		ResultSet rsOutput = null;		ResultSet rsInput = null;	ResultSet rsInakld = null;

		try {
			Stmt1.setString(1, cOnkcode);
			rsOutput =Stmt1.executeQuery();

 			// Weighted sum: each Output row adds oKol times its source price. For example, rows of
 			// 2 at the new price 10 and 3 at a stored 20 give iSumma 2*10 + 3*20 = 80. An Output
 			// row whose Input row is missing adds nothing.
 			while ( rsOutput.next() ) {
				rsInput = Stmt2.executeQuery("SELECT CHAR(Inpcode) AS Inpcode, DOUBLE(iCena) AS iCena "+
						                     "FROM Input WHERE Input.Inpcode = '"+rsOutput.getString("Inpcode")+"'");

				if ( rsInput.next()) {
					// The source being changed is matched by trimmed Inpcode and priced at
					// iCena_new, so the sum does not depend on whether that row's stored iCena was
					// already updated.
					iSumma += rsOutput.getDouble("oKol") * ((rsInput.getString("Inpcode")
                                                                            .trim().equals(cInpcode.trim()))?iCena_new:rsInput.getDouble("iCena"));
				}
			}

			Stmt3.setString(1, cLnkcode);
			rsInakld = Stmt3.executeQuery();
			
			// Without an Inakld row for cLnkcode, nothing is written and true is returned.
			if ( rsInakld.next() ) {

 			   	iiValBas = PAScl.SclCalc_ValBas(rsInakld.getString("ValBas"),ScladSet_cValut_1,ScladSet_cValut_2,
			                                    ScladSet_cValut_3,ScladSet_cValut_4,ScladSet_cValut_5,ScladSet_ciValBas);

				// Same rate layout as in the other methods, read here by column alias.
				switch ( iiValBas ) {

					case 1:	lfm_Kurs_cur_1 = 1;
        					lfm_Kurs_cur_2 = rsInakld.getDouble("Kurs_2");
        					lfm_Kurs_cur_3 = rsInakld.getDouble("Kurs_3");
         					lfm_Kurs_cur_4 = rsInakld.getDouble("Kurs_4");
         					lfm_Kurs_cur_5 = rsInakld.getDouble("Kurs_5");
         					break;
         			
         			case 2: lfm_Kurs_cur_1 = rsInakld.getDouble("Kurs_2");
         					lfm_Kurs_cur_2 = 1;
        					lfm_Kurs_cur_3 = rsInakld.getDouble("Kurs_3");
        					lfm_Kurs_cur_4 = rsInakld.getDouble("Kurs_4");
        					lfm_Kurs_cur_5 = rsInakld.getDouble("Kurs_5");
        					break;
        			
         			case 3: lfm_Kurs_cur_1 = rsInakld.getDouble("Kurs_3");
         					lfm_Kurs_cur_2 = rsInakld.getDouble("Kurs_2");
         					lfm_Kurs_cur_3 = 1;
         					lfm_Kurs_cur_4 = rsInakld.getDouble("Kurs_4");
         					lfm_Kurs_cur_5 = rsInakld.getDouble("Kurs_5");
         					break;
         					
        			case 4: lfm_Kurs_cur_1 = rsInakld.getDouble("Kurs_4");
        					lfm_Kurs_cur_2 = rsInakld.getDouble("Kurs_2");
         					lfm_Kurs_cur_3 = rsInakld.getDouble("Kurs_3");
         					lfm_Kurs_cur_4 = 1;
         					lfm_Kurs_cur_5 = rsInakld.getDouble("Kurs_5");
         					break;
        			
         			case 5: lfm_Kurs_cur_1 = rsInakld.getDouble("Kurs_5");
         					lfm_Kurs_cur_2 = rsInakld.getDouble("Kurs_2");
         					lfm_Kurs_cur_3 = rsInakld.getDouble("Kurs_3");
         					lfm_Kurs_cur_4 = rsInakld.getDouble("Kurs_4");
         					lfm_Kurs_cur_5 = 1;
         					break;
         					
 				}

			   	// Of the Input rows with this Inkcode, only the first is read, for its quantity,
			   	// its Npv_ values and the fields passed on below; the UPDATEs that follow change
			   	// all of them.
			   	rsInput = Stmt4.executeQuery("SELECT CHAR(Inpcode) AS Inpcode, "+
			   			                    "INTEGER(Npv_1) AS Npv_1, INTEGER(Npv_2) AS Npv_2, INTEGER(Npv_3) AS Npv_3, "+
			   			                    "INTEGER(Npv_4) AS Npv_4, INTEGER(Npv_5) AS Npv_5, "+
	                                        "DOUBLE(iCena) AS iCena, CHAR(iNpar) AS iNpar, CHAR(Proizv) AS Proizv, "+
	                                        "CHAR(Ntamd) AS Ntamd, CHAR(SerNum) AS SerNum, DOUBLE(Nds) AS Nds, "+
	                                        "DOUBLE(Nprod) AS Nprod, DOUBLE(Akc) AS Akc, DOUBLE(iKol) AS iKol, "+
	                                        "DOUBLE(inCena_1) AS inCena_1, DOUBLE(inCena_2) AS inCena_2, "+
	                                        "DOUBLE(inCena_3) AS inCena_3, DOUBLE(inCena_4) AS inCena_4, "+
	                                        "DOUBLE(inCena_5) AS inCena_5, CHAR(Firm) AS Firm, CHAR(Level) AS Level "+
	                                        "FROM Input WHERE Input.Inkcode = '"+rsInakld.getString("Inkcode")+"'");

			   	if ( rsInput.next() ) {
			   		// The column Npv_1 to Npv_5 matching the base slot supplies nRound; a slot
			   		// outside 1 to 5 names no selected column, and getInt throws SQLException.
			   		nRound = rsInput.getInt("Npv_"+String.valueOf(iiValBas).trim()); 
			   		// With the sums above, iSumma 80 over iKol 4 gives 20 before rounding; an iKol
			   		// of 0 makes the double division yield infinity or NaN rather than throw.
			   		iCena = PAScl.Round((iSumma/rsInput.getDouble("iKol")),nRound);
			   		Where_Clause = "Inkcode = '"+rsInakld.getString("Inkcode")+"'";
			   		PAjurnal.Input(con,Where_Clause,ID,"U","Sclcalc_CenaArtStruct");

			   		// iCena and the five currency prices are written in two UPDATEs, each preceded
			   		// by its own PAjurnal call with the same condition.
			   		Stmt5.executeUpdate("UPDATE Input SET iCena = DECIMAL(ROUND("+iCena+",6),16,6) "+
			   				            "WHERE Input.Inkcode = '"+rsInakld.getString("Inkcode")+"'");

			   		PAjurnal.Input(con,Where_Clause,ID,"U","Sclcalc_CenaArtStruct");
			   		Stmt6.executeUpdate("UPDATE Input SET (inCena_1,inCena_2,inCena_3,inCena_4,inCena_5) = "+
			   				            "(DECIMAL(ROUND("+(lfm_Kurs_cur_1>0?iCena*lfm_Kurs_cur_1:0) +",6),16,6), "+
							    		"DECIMAL(ROUND("+(lfm_Kurs_cur_2>0?iCena*lfm_Kurs_cur_2:0) +",6),16,6), "+
							    		"DECIMAL(ROUND("+(lfm_Kurs_cur_3>0?iCena*lfm_Kurs_cur_3:0) +",6),16,6), "+
							    		"DECIMAL(ROUND("+(lfm_Kurs_cur_4>0?iCena*lfm_Kurs_cur_4:0) +",6),16,6), "+
							    		"DECIMAL(ROUND("+(lfm_Kurs_cur_5>0?iCena*lfm_Kurs_cur_5:0) +",6),16,6)) "+
							    		"WHERE Input.Inkcode = '"+rsInakld.getString("Inkcode")+"'");

			   	 // The first Input row is passed back to input_change_icena_ex with its stored
			   	 // descriptive fields and Nds, Nprod and Akc, the new price, and the not yet
			   	 // rounded products of price and rate, so rows grouped under it and their Output
			   	 // rows are updated in turn.
			   	 llRetVal = input_change_icena_ex(rsInput.getString("Inpcode"),iCena,rsInput.getString("iNpar"),
			   							 rsInput.getString("Proizv"),rsInput.getString("Ntamd"),rsInput.getString("SerNum"),
			   							 rsInput.getDouble("Nds"),rsInput.getDouble("Nprod"),rsInput.getDouble("Akc"),
			   							(lfm_Kurs_cur_1>0?iCena*lfm_Kurs_cur_1:0),
							    		(lfm_Kurs_cur_2>0?iCena*lfm_Kurs_cur_2:0),
							    		(lfm_Kurs_cur_3>0?iCena*lfm_Kurs_cur_3:0),
							    		(lfm_Kurs_cur_4>0?iCena*lfm_Kurs_cur_4:0),
							    		(lfm_Kurs_cur_5>0?iCena*lfm_Kurs_cur_5:0),
							    		TYPEDOC_PE_LOC,TYPEDOC_PR_LOC,con,ScladSet_cValut_1,ScladSet_cValut_2,ScladSet_cValut_3,
							    		ScladSet_cValut_4,ScladSet_cValut_5,ScladSet_ciValBas,ID,rsInput.getString("Firm"),
							    		rsInput.getString("Level"));
			   	}
			}

			if ( rsOutput != null ) {
				rsOutput.close();
			}

			if ( rsInput != null ) {
				rsInput.close();
			}

			if ( rsInakld != null ) {
				rsInakld.close();
			}

			Stmt1.close();
			Stmt2.close();
			Stmt3.close();
			Stmt4.close();
			Stmt5.close();
			Stmt6.close();

		} catch ( SQLException ex ) {
			if ( ex != null ) {
				llRetVal = false;
			}
			throw ex;
		} catch ( Exception ex ) {
			if( ex != null ) {
				llRetVal = false;
			}
			throw ex;
		} finally {
			// Closing the statements also closes their result sets, on the error path too.
			Stmt1.close();	Stmt2.close();	Stmt3.close();	Stmt4.close();	Stmt5.close();	Stmt6.close();
		}
		// The result of the nested input_change_icena_ex when it ran, otherwise true.
		return llRetVal;
	}

}
