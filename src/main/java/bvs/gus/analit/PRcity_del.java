/*
 * Deletes one city code as a single transaction on the database's default connection, which is the
 * connection a Java routine gets when it runs inside the database. It removes the City row, clears
 * that code from Kagents, then sets the City and Kagents columns of UserReq to 1 for every Emp_id
 * other than the trimmed userid. Errors are caught and turned into a text status. The finally
 * block commits only on "00000" and otherwise rolls back, then hands the status back in rs[0] as a
 * one-row result column named Perr.
 */
package bvs.gus.analit;

import java.sql.DriverManager;

public class PRcity_del
{
    public PRcity_del() {}

    public static void city_del(
        String cCitcode_del,
        String userid,
        java.sql.ResultSet rs[]
        )
        throws java.sql.SQLException, Exception
    {
        // On success these join to "00000". An SQLException replaces the state and appends its
        // message, so state "ABCDE" with message "x" gives "ABCDEx"; any other exception gives
        // "00000" followed by its text.
        String
            cSQLState = "00000",
            cSQLMessage = "",
            cError = "";
        java.sql.Connection con;
        java.sql.PreparedStatement
            stmt1,
            stmt2,
            stmt3;
        java.sql.Statement
            stmtReturn;

        // Obtained outside the try, so a failure to connect propagates and rs[0] is never set.
        con = DriverManager.getConnection("jdbc:default:connection");
        stmt1 = null;
        stmt2 = null;
        stmt3 = null;
        stmtReturn = null;

        try
        {
          // With autocommit off, the delete and both updates commit or roll back together in the
          // finally block.
          con.setTransactionIsolation(java.sql.Connection.TRANSACTION_REPEATABLE_READ);
          con.setAutoCommit(false);

          stmt1 = con.prepareStatement("DELETE FROM City WHERE Citcode = ?");
          stmt1.setString(1, cCitcode_del);
          stmt1.executeUpdate();
          if (stmt1 != null)
          {
              stmt1.close();
          }

          stmt2 = con.prepareStatement("UPDATE Kagents SET Citcode = NULL WHERE Citcode = ?");
          stmt2.setString(1, cCitcode_del);
          stmt2.executeUpdate();
          if (stmt2 != null)
          {
              stmt2.close();
          }

          stmt3 = con.prepareStatement("UPDATE UserReq SET (City, Kagents) = (1,1) WHERE Emp_id <> ?");
          stmt3.setString(1, userid.trim());
          stmt3.executeUpdate();
          if (stmt3 != null)
          {
              stmt3.close();
          }
        }
        catch (java.sql.SQLException ex)
        {
          if (ex != null)
          {
              // String.valueOf turns a null state or message into the text "null", so the status
              // cannot stay "00000" after an SQLException.
              cSQLState = String.valueOf(ex.getSQLState()).replace('\"',':').replace('\'','-');
              cSQLMessage = String.valueOf(ex.getMessage()).replace('\"',':').replace('\'','-');
          }
        }
        catch(Exception ex)
        {
          if (ex != null)
          {
              cError = ex.toString().replace('\"',':').replace('\'','-');
          }
        }
        finally
        {
          String retVal = cSQLState+cSQLMessage+cError;
          if ( retVal.equalsIgnoreCase("00000"))
          {
            con.commit();
          }
          else
          {
            con.rollback();
          }
          // Restored after the commit or rollback, so the status query below runs in autocommit
          // mode.
          con.setAutoCommit(true);
          // The caller's rs array must have at least one element, because rs[0] receives the
          // status result.
          stmtReturn = con.createStatement();
          // quotes in retVal were replaced above, so it is safe inside the literal
          rs[0] = stmtReturn.executeQuery("SELECT Perr FROM (VALUES('"+retVal+"')) AS x(Perr)");
          if (con != null)
          {
              con.close();
          }
        }
    }
}
