/*
 * Fourteen static entry points share one parameter list: a connection, a where clause, an ID, an
 * event and a procedure name. A constant flag set to false sits alongside them. Every body is
 * empty, so a call returns at once and neither reads nor writes through the connection. The throws
 * clauses only make callers handle checked exceptions that these bodies never raise.
 */
package bvs.gus.analit;

public class PAjurnal
{
    /**
     * A compile-time constant, so other classes that read it get the value copied in, and a change
     * takes effect there only after those classes are rebuilt.
     */
    public static final boolean JURNAL_ENABLED = false;

    /**
     * Returns immediately whatever the arguments are, null ones included, since no parameter is
     * used.
     */
    public static void Inakld(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Input(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Onakld(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Output(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Outscht(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Vschets(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Toizakl(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Toizaks(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Tovzakl(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Tovzaks(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Works(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Zakazs(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Tovar(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
    public static void Wisp(java.sql.Connection con1, String Where_Clause, String ID, String Event, String Procedure) throws java.sql.SQLException, Exception
        { }
}
