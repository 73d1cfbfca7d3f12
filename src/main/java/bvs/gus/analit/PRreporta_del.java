package bvs.gus.analit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PRreporta_del {
	/**
	 * Deletes a report code from Report, its sections' links from UsReport, and its sections from
	 * FrmRep, all in one transaction. Any failure rolls back all three deletes.
	 */
	public static void reporta_del(String cRpcode_del, ResultSet[] rs) throws SQLException, Exception {
		Connection con = DriverManager.getConnection("jdbc:default:connection");
		Statement stmtReturn = null; 	// for SELECT attempt return into a stored procedure
		PreparedStatement stmt1 = null; 		// for SELECT and DELETE statements
        PreparedStatement stmt2 = null;
        ResultSet rs1 = null;


		String cSQLState = "00000"; 	// success SQLState
		String cSQLMessage = ""; 		// holds SQL error message
		String cError = ""; 			// holds error information
		String retVal = "";				// holds result status

		try {
			// Repeatable read keeps the FrmRep rows read below locked until commit. So the
			// sections whose UsReport links are removed are the same ones deleted afterwards.
			con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			con.setAutoCommit(false);

			// удаление кода отчета из справочника отчетов
			stmt1 = con.prepareStatement("DELETE FROM Report WHERE Rpcode = ?");
			stmt1.setString(1, cRpcode_del.trim());
			stmt1.executeUpdate();
			if (stmt1 != null)
				stmt1.close();

            // удаление в таблице связи пользователей с отчетами
            // получаем Frpcode разделов отчета
            stmt1 = con.prepareStatement("SELECT Frpcode FROM FrmRep WHERE Rpcode = ?");
            stmt1.setString(1, cRpcode_del.trim());
            rs1 = stmt1.executeQuery();

            while (rs1.next()) {
                // удаление кода раздела отчета в таблице связи пользователей с отчетами
                stmt2 = con.prepareStatement("DELETE FROM UsReport WHERE Frpcode = ?");
                // A null Frpcode makes trim() throw, which rolls back everything done so far.
                stmt2.setString(1, rs1.getString("Frpcode").trim());
                stmt2.executeUpdate();
                if (stmt2 != null)		stmt2.close();
            }

            if (rs1 != null)
                rs1.close();

            if (stmt1 != null)
                stmt1.close();

			// удаление всех разделов отчета из FrmRep
			stmt1 = con.prepareStatement("DELETE FROM FrmRep WHERE Rpcode = ?");
			stmt1.setString(1, cRpcode_del.trim());
			stmt1.executeUpdate();
			if (stmt1 != null)
				stmt1.close();

		} // try {
		catch (SQLException ex) {
			if (ex != null) {
				// Quotes are replaced so the message can sit inside the single-quoted literal of
				// the status query.
				cSQLState = String.valueOf(ex.getSQLState()).replace('\"', ':').replace('\'', '-');
				cSQLMessage = String.valueOf(ex.getMessage()).replace('\"', ':').replace('\'', '-');
			} // if (ex != null)
		} // catch (SQLException ex)
		catch (Exception ex) {
			if (ex != null)
				cError = ex.toString().replace('\"', ':').replace('\'', '-');
		} // catch (Exception ex)
		finally {
			retVal = cSQLState + cSQLMessage + cError;

			if (retVal.equalsIgnoreCase("00000"))
				con.commit();
			else
				con.rollback();

			con.setAutoCommit(true);
			stmtReturn = con.createStatement();

			rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('" + retVal + "')) AS x(Perr)");

			if (con != null)
				con.close();
		} // finally
	} // public static void reporta_del(String cRpcode_del, ResultSet[] rs)
}
