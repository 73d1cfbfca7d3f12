/*
 * Inserts or updates one ScladSet settings row inside a single database transaction, then flags
 * every other user's UserReq row so they know ScladSet changed. When lAddRec is 1, the method
 * first counts existing rows for the firm and level and refuses a duplicate, otherwise it inserts
 * the row and reads back the Sclscode drawn from sequence SQ_SCLADSET. Any other lAddRec value
 * updates the row whose Sclscode is given. Errors are not rethrown: they are collected into
 * strings, the finally block commits or rolls back from them, and the outcome goes back to the
 * caller as a one-row result set in rs[0].
 */
package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds one static stored-procedure entry point; its result comes back through the ResultSet[]
 * parameter, whose element 0 is filled in the finally block.
 */
public class PRscladset_save
{

// Сохранение записи таблицы ScladSet ---//
public static void scladset_save( String 	lfm_Valut_1,
                                    String 	lfm_Valut_2,
                                    String 	lfm_Valut_3,
                                    String 	lfm_Valut_4,
                                    String 	lfm_Valut_5,
                                    int       lfm_iValBas,
                                    int       lfm_iValCtr,
                                    int       lfm_iValBasW,
                                    int       lfm_iValCur,
                                    int       lfm_ValtGlob,
                                    int       lfm_GetSclad,
                                    String	lfm_Nds,
                                    String 	lfm_Nink,
                                    String 	lfm_NTZak,
                                    String 	lfm_NTZakI,
                                    String 	lfm_Nonk,
                                    String 	lfm_Nsch,
                                    String 	lfm_Nscfi,
                                    String 	lfm_Nscfo,
                                    String 	lfm_NZN,
                                    String 	lfm_Level,
                                    String	lfm_Nprod,
                                    int       lfm_TypeOut,
                                    String                  lfm_DatePrl,
                                    int       lfm_Last_Versi,
                                    String	lfm_Firm,
                                    int       lfm_NprodPrl,
                                    int       lfm_Npv_1,
                                    int       lfm_Npv_2,
                                    int       lfm_Npv_3,
                                    int       lfm_Npv_4,
                                    int       lfm_Npv_5,
                                    int       lfm_JurOnOff,
                                    int       lfm_Npvp_1,
                                    int       lfm_Npvp_2,
                                    int       lfm_Npvp_3,
                                    int       lfm_Npvp_4,
                                    int       lfm_Npvp_5,
                                    int       lfm_NdsPrl,
                                    String 	lfm_NAkt,
                                    String 	lfm_NCont,
                                    String 	lfm_Nscf,
                                    String 	lfm_NscfPl,
                                    String 	lfm_K_ToiZaks,
                                    String 	lfm_K_ValBas,
                                    String 	lfm_Categor_TovZaks,
                                    String 	lfm_Ntamd_Set,
                                    String 	lfm_NTamdPer_Set,
                                    String 	lfm_Proizv_Set,
				    String 	lfm_ProizvPer_Set,
                                    String	lfm_Sclscode,
                                    String 	cFirm,
                                    int       lAddRec,
                                    String		userid,
                                    ResultSet[]	rs
                                ) throws SQLException,
                                         Exception
{
  // The default connection belongs to the calling database session, so the commit, rollback and
  // close done in finally act on that session's work.
  Connection con = DriverManager.getConnection("jdbc:default:connection");
  PreparedStatement pstmt1 = null       ;
  Statement        stmtReturn = null        ;
  ResultSet        rs1 = null            ;
  ResultSet        rsID = null            ;
  // These start so that retVal in finally is exactly "00000" when nothing was caught; each catch
  // block appends text or replaces the state, which turns the outcome into a rollback.
  String           cSQLState = "00000"   ;
  String           cSQLMessage = ""      ;
  String           cError = "" ;
  String           cSaveError = "" ;
  String           cErrorMessage = "" ;
  try
  {
      // With auto-commit off, the duplicate check, the insert or update and the UserReq flagging
      // all become one unit that finally either commits or rolls back together.
      con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);     
      con.setAutoCommit(false);

    //---- добавление записи --------------//
//---Проверка существования записи для фирмы и уровня ---//
	if (lAddRec== 1) 
	{
		// The add is refused when a row already exists for this firm and level.
		pstmt1 = con.prepareStatement( "SELECT COUNT(*) AS nRecs FROM ScladSet  WHERE Firm = ? " +
		                               "AND Level = ? " );
		// The duplicate check is keyed on cFirm, while the Firm column of the inserted row is
		// bound from lfm_Firm.
		pstmt1.setString( 1, cFirm.trim() );
		pstmt1.setString( 2, lfm_Level.trim() );
		rs1 = pstmt1.executeQuery();
		if ( rs1.next())
		{
		   // Any count above zero throws PEdeleteError with code 22, which skips the insert and
		   // lands in the PEdeleteError catch below, producing the DEL_ERROR result row.
		   if(rs1.getInt( "nRecs") > 0)	 throw new PEdeleteError( 22 ) ;
		}
	        // Closing here lets pstmt1 be reused for the insert; rs1 belongs to this statement and
	        // is not read again.
	        if ( pstmt1 != null )    pstmt1.close() ;

		// Wrapping the INSERT in SELECT ... FROM NEW TABLE returns the inserted row, which is how
		// the sequence-generated Sclscode is read back in the same statement. The int fields are
		// pasted into the SQL text as INTEGER(n) literals, so only the string fields take
		// placeholders. DEC(CAST(? AS VARCHAR(254)),6,2) turns a numeric string such as "12.5"
		// into a decimal with 6 digits and scale 2 (12.50), and DATE(CAST(...)) does the same for
		// the date string.
		pstmt1 = con.prepareStatement( "SELECT Sclscode FROM NEW TABLE (INSERT INTO ScladSet (Valut_1, Valut_2, Valut_3, Valut_4, Valut_5, iValBas, iValCtr, iValBasW, iValCur, ValtGlob, GetSclad, Nds, Nink, NTZak, NTZakI, Nonk, Nsch, Nscfi, Nscfo, NZN, Level, Nprod, TypeOut, DatePrl, Last_Versi, Firm, NprodPrl, Npv_1, Npv_2, Npv_3, Npv_4, Npv_5, Npvp_1, Npvp_2, Npvp_3, Npvp_4, Npvp_5, NdsPrl, NAkt, NCont, Nscf, JurOnOff, K_ToiZaks, K_ValBas, Categor_TovZaks, Ntamd_Set, NTamdPer_Set, Proizv_Set, ProizvPer_Set, Sclscode, NscfPl) VALUES " +
                            "(" +
                                   "?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", INTEGER(" + lfm_iValBas + ")" + 
                                 ", INTEGER(" + lfm_iValCtr + ")" + 
                                 ", INTEGER(" + lfm_iValBasW + ")" + 
                                 ", INTEGER(" + lfm_iValCur + ")" + 
                                 ", INTEGER(" + lfm_ValtGlob + ")" + 
                                 ", INTEGER(" + lfm_GetSclad + ")" + 
                                 ", DEC(CAST(? AS VARCHAR(254)),6,2)" +
                                 "," + 
                                   "?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", DEC(CAST(? AS VARCHAR(254)),6,2)" +
                                 ", INTEGER(" + lfm_TypeOut + ")" +
                                 ", DATE(CAST(? AS VARCHAR(254)))" +
                                 ", INTEGER(" + lfm_Last_Versi + ")" +
                                 ", ?" +
                                 ", INTEGER(" + lfm_NprodPrl + ")" +
                                 ", INTEGER(" + lfm_Npv_1 + ")" + 
                                 ", INTEGER(" + lfm_Npv_2 + ")" + 
                                 ", INTEGER(" + lfm_Npv_3 + ")" + 
                                 ", INTEGER(" + lfm_Npv_4 + ")" + 
                                 ", INTEGER(" + lfm_Npv_5 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_1 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_2 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_3 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_4 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_5 + ")" +
                                 ", INTEGER(" + lfm_NdsPrl + ")" +
                                 "," + 
                                   "?" +
                                 ", ?" +
                                 ", ?" +
                                 ", INTEGER(" + lfm_JurOnOff + ")" + 
                                 ", DEC(CAST(? AS VARCHAR(254)),6,2)" +
                                 "," + 
                                   "DEC(CAST(? AS VARCHAR(254)),6,2)" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", " + "CAST (NEXT VALUE FOR SQ_SCLADSET AS CHAR(15)), "  +  
                                 "?"  +  
                             ")) ");
		// Placeholder numbers count only the ? marks in the VALUES list: Nds is 6 and Nprod is 16
		// because they sit inside DEC, DatePrl is 17 inside DATE, K_ToiZaks and K_ValBas are 22
		// and 23, and NscfPl is 29 because it comes after the sequence value. Every string is
		// trimmed, so a null argument throws NullPointerException, which the generic catch turns
		// into a rollback.
		pstmt1.setString( 1, lfm_Valut_1.trim() );
		pstmt1.setString( 2, lfm_Valut_2.trim() );
		pstmt1.setString( 3, lfm_Valut_3.trim() );
		pstmt1.setString( 4, lfm_Valut_4.trim() );
		pstmt1.setString( 5, lfm_Valut_5.trim() );
		pstmt1.setString( 6, lfm_Nds.trim() );
		pstmt1.setString( 7, lfm_Nink.trim() );
		pstmt1.setString( 8, lfm_NTZak.trim() );
		pstmt1.setString( 9, lfm_NTZakI.trim() );
		pstmt1.setString( 10, lfm_Nonk.trim() );
		pstmt1.setString( 11, lfm_Nsch.trim() );
		pstmt1.setString( 12, lfm_Nscfi.trim() );
		pstmt1.setString( 13, lfm_Nscfo.trim() );
		pstmt1.setString( 14, lfm_NZN.trim() );
		pstmt1.setString( 15, lfm_Level.trim() );
		pstmt1.setString( 16, lfm_Nprod.trim() );
		pstmt1.setString( 17, lfm_DatePrl.trim() );
		pstmt1.setString( 18, lfm_Firm.trim() );
		pstmt1.setString( 19, lfm_NAkt.trim() );
		pstmt1.setString( 20, lfm_NCont.trim() );
		pstmt1.setString( 21, lfm_Nscf.trim() );
		pstmt1.setString( 22, lfm_K_ToiZaks.trim() );
		pstmt1.setString( 23, lfm_K_ValBas.trim() );
		pstmt1.setString( 24, lfm_Categor_TovZaks.trim() );
		pstmt1.setString( 25, lfm_Ntamd_Set.trim() );
		pstmt1.setString( 26, lfm_NTamdPer_Set.trim() );
		pstmt1.setString( 27, lfm_Proizv_Set.trim() );
		pstmt1.setString( 28, lfm_ProizvPer_Set.trim() );
		pstmt1.setString( 29, lfm_NscfPl.trim() );
		// executeQuery rather than executeUpdate is used because the insert is wrapped in a SELECT
		// that returns a row.
		rsID = pstmt1.executeQuery();


	       // Overwriting the lfm_Sclscode parameter with the new key is what lets the finally
	       // block report the generated code to the caller.
	       if ( rsID.next() )
	       lfm_Sclscode = rsID.getString( "Sclscode" ) ;
		if ( rsID != null )   rsID.close() ;
	        if ( pstmt1 != null )    pstmt1.close() ;
	 }
    else 
    //---- редактирование записи ----------//
    {     
        // Sets the same columns as the insert but never changes Sclscode, and NscfPl is listed
        // right after Nscf here instead of last, so the string placeholders are numbered
        // differently from the insert.
        pstmt1 = con.prepareStatement( "UPDATE ScladSet SET " +
                             "(Valut_1, Valut_2, Valut_3, Valut_4, Valut_5, iValBas, iValCtr, iValBasW, iValCur, ValtGlob, GetSclad, Nds, Nink, NTZak, NTZakI, Nonk, Nsch, Nscfi, Nscfo, NZN, Level, Nprod, TypeOut, DatePrl, Last_Versi, Firm, NprodPrl, Npv_1, Npv_2, Npv_3, Npv_4, Npv_5, Npvp_1, Npvp_2, Npvp_3, Npvp_4, Npvp_5, NdsPrl, NAkt, NCont, Nscf, NscfPl, JurOnOff, K_ToiZaks, K_ValBas, Categor_TovZaks, Ntamd_Set, NTamdPer_Set, Proizv_Set, ProizvPer_Set) = " +
                            "(" +
                                   "?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", INTEGER(" + lfm_iValBas + ")" + 
                                 ", INTEGER(" + lfm_iValCtr + ")" + 
                                 ", INTEGER(" + lfm_iValBasW + ")" + 
                                 ", INTEGER(" + lfm_iValCur + ")" + 
                                 ", INTEGER(" + lfm_ValtGlob + ")" + 
                                 ", INTEGER(" + lfm_GetSclad + ")" + 
                                 ", DEC(CAST(? AS VARCHAR(254)),6,2)" +
                                 "," + 
                                   "?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", DEC(CAST(? AS VARCHAR(254)),6,2)" +
                                 ", INTEGER(" + lfm_TypeOut + ")" +
                                 ", DATE(CAST(? AS VARCHAR(254)))" +
                                 ", INTEGER(" + lfm_Last_Versi + ")" +
                                 ", ?" +
                                 ", INTEGER(" + lfm_NprodPrl + ")" +
                                 ", INTEGER(" + lfm_Npv_1 + ")" + 
                                 ", INTEGER(" + lfm_Npv_2 + ")" + 
                                 ", INTEGER(" + lfm_Npv_3 + ")" + 
                                 ", INTEGER(" + lfm_Npv_4 + ")" + 
                                 ", INTEGER(" + lfm_Npv_5 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_1 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_2 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_3 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_4 + ")" + 
                                 ", INTEGER(" + lfm_Npvp_5 + ")" + 
                                 ", INTEGER(" + lfm_NdsPrl + ")" + 
                                 "," + 
                                   "?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", INTEGER(" + lfm_JurOnOff + ")" + 
                                 ", DEC(CAST(? AS VARCHAR(254)),6,2)" +
                                 "," + 
                                   "DEC(CAST(? AS VARCHAR(254)),6,2)" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                                 ", ?" +
                             ") " +
                            "WHERE Sclscode = ? "  ) ;
        pstmt1.setString( 1, lfm_Valut_1.trim() ) ;
        pstmt1.setString( 2, lfm_Valut_2.trim() ) ;
        pstmt1.setString( 3, lfm_Valut_3.trim() ) ;
        pstmt1.setString( 4, lfm_Valut_4.trim() ) ;
        pstmt1.setString( 5, lfm_Valut_5.trim() ) ;
        pstmt1.setString( 6, lfm_Nds.trim() ) ;
        pstmt1.setString( 7, lfm_Nink.trim() ) ;
        pstmt1.setString( 8, lfm_NTZak.trim() ) ;
        pstmt1.setString( 9, lfm_NTZakI.trim() ) ;
        pstmt1.setString( 10, lfm_Nonk.trim() ) ;
        pstmt1.setString( 11, lfm_Nsch.trim() ) ;
        pstmt1.setString( 12, lfm_Nscfi.trim() ) ;
        pstmt1.setString( 13, lfm_Nscfo.trim() ) ;
        pstmt1.setString( 14, lfm_NZN.trim() ) ;
        pstmt1.setString( 15, lfm_Level.trim() ) ;
        pstmt1.setString( 16, lfm_Nprod.trim() ) ;
        pstmt1.setString( 17, lfm_DatePrl.trim() ) ;
        pstmt1.setString( 18, lfm_Firm.trim() ) ;
        pstmt1.setString( 19, lfm_NAkt.trim() ) ;
        pstmt1.setString( 20, lfm_NCont.trim() ) ;
        pstmt1.setString( 21, lfm_Nscf.trim() ) ;
        // Because NscfPl comes before JurOnOff in this column list, it binds as placeholder 22,
        // and K_ToiZaks through ProizvPer_Set shift to 23–29; in the insert NscfPl is 29.
        pstmt1.setString( 22, lfm_NscfPl.trim() ) ;
        pstmt1.setString( 23, lfm_K_ToiZaks.trim() ) ;
        pstmt1.setString( 24, lfm_K_ValBas.trim() ) ;
        pstmt1.setString( 25, lfm_Categor_TovZaks.trim() ) ;
        pstmt1.setString( 26, lfm_Ntamd_Set.trim() ) ;
        pstmt1.setString( 27, lfm_NTamdPer_Set.trim() ) ;
        pstmt1.setString( 28, lfm_Proizv_Set.trim() ) ;
        pstmt1.setString( 29, lfm_ProizvPer_Set.trim() ) ;
        // Placeholder 30 is the WHERE key. A Sclscode that matches no row updates nothing and
        // raises no error, so the transaction still commits and the other users are still flagged.
        pstmt1.setString( 30, lfm_Sclscode.trim() ) ;
        pstmt1.executeUpdate() ;
        if ( pstmt1 != null )    pstmt1.close() ;
    }

  // пометка о необходимости обновления для остальных пользователей
  pstmt1 = con.prepareStatement( "UPDATE UserReq SET ScladSet = 1 " +
                                 "WHERE Emp_id <> ? " ) ;
  // Every UserReq row except the caller's gets ScladSet = 1. Since this runs before the commit
  // decision in finally, the flags are rolled back together with a failed save.
  pstmt1.setString( 1, userid.trim() ) ;
  pstmt1.executeUpdate() ;
  if ( pstmt1 != null )    pstmt1.close() ;
}
    catch( PEdeleteError deleteError )
    {
          // rs1 and pstmt1 are still open when the duplicate check throws, so they are closed
          // here. The error is recorded as DEL_ERROR plus the exception text, and the rollback
          // happens in finally.
          if ( rs1 != null )       rs1.close() ;
          if ( pstmt1 != null )    pstmt1.close() ;
          cSaveError = "DEL_ERROR" ;
          cErrorMessage = deleteError.toString() ;
    }
    catch( SQLException ex )
    {
        if ( ex != null )
        {
            // Double quotes become ':' and single quotes become '-', because these strings are
            // later spliced inside quoted SQL literals in the result query.
            cSQLState   = String.valueOf(ex.getSQLState()).replace('"',':').replace('\'','-');
            cSQLMessage = String.valueOf(ex.getMessage()).replace('"',':').replace('\'','-');
        }
    }             
    catch(Exception ex)
    {
        // This branch also catches runtime failures such as a NullPointerException from trimming a
        // null argument.
        if (ex != null )    cError = ex.toString().replace('"',':').replace('\'','-');
    }
    
    finally
        {
            // With no exception this is "00000" + "" + "" + "" = "00000" and the work commits.
            // After a SQLException it starts with that state and message, for example "23505"
            // followed by the message, so the comparison fails and everything rolls back.
            String  retVal = cSQLState + cSQLMessage + cError + cSaveError ;
            if ( retVal.equalsIgnoreCase( "00000" ) ) {
                con.commit() ;
            } else
                con.rollback() ;
            // Auto-commit is switched back on before the result query runs on the same connection.
            con.setAutoCommit(true);   

            // возврат результата вызывающей стороне
            stmtReturn = con.createStatement() ;
            // Two result shapes exist. A refused duplicate returns columns Perr ("DEL_ERROR"),
            // cSQLState and ErrorMessage. Every other outcome returns Perr (the full retVal,
            // "00000" on success) and code (the Sclscode), so the caller has to branch on Perr
            // before reading the columns.
            if ( retVal.indexOf( "DEL_ERROR" ) >= 0 )
                rs[0] = stmtReturn.executeQuery (
                    "SELECT Perr, cSQLState, ErrorMessage FROM (VALUES(" +
                    "'" + cSaveError + "', " + "'" + cSQLState + "', " + "'" + cErrorMessage + "'" +
                    ")) " +
                    "AS x(Perr, cSQLState, ErrorMessage)"
                    )   ;
            else
                rs[0] = stmtReturn.executeQuery (
                    "SELECT Perr, code FROM (VALUES('" + retVal + "', '" + ( lfm_Sclscode == null ? null : lfm_Sclscode.replace( "'", "''" ) ) + "')" +
                    ") AS x(Perr, code)"
                    )   ;

            // The connection is closed after the result set is opened, and that result set is what
            // the caller receives through rs[0].
            if ( con != null   ) con.close() ;
        }
 
  return ;   
}
}
