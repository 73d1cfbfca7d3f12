/*
 * Stand-in for DB2 (DB2 itself can't be had here), used by the stubs/db2 command line and the tests.
 * H2 in MODE=DB2 does the SQL work; this class adds only what H2 lacks of DB2: the DB2 cast functions
 * as H2 aliases, the infix CONCAT operator and the column name Unique (rewritten in the SQL text of
 * statements made through the default connection), "jdbc:default:connection" as the caller's own
 * session whose close() does nothing and whose unit of work a procedure does not end unasked, and
 * CALL of the procedures registered in ddl/procedures.sql.
 */
package db2stub;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Db2 implements AutoCloseable {
    private static final Pattern PROCEDURE = Pattern.compile(
        "CREATE PROCEDURE\\s+(\\w+).*?EXTERNAL NAME '([\\w.]+)\\.(\\w+)'", Pattern.DOTALL);
    private static final Pattern CALL = Pattern.compile("(?is)\\s*CALL\\s+(\\w+)\\s*\\((.*)\\)\\s*;?\\s*");
    private static final Pattern LITERAL = Pattern.compile("'(?:[^']++|'')*+'|[^',\\s][^,]*+");
    private static final Pattern SQL_PART = Pattern.compile("'(?:[^']++|'')*+'|[^']++");
    private static final Pattern CONCAT = Pattern.compile("(?i)\\bCONCAT\\b(?!\\s*\\()");
    private static final Pattern UNIQUE = Pattern.compile("(?i)(?<!\")\\bUnique\\b(?!\")");
    private static final Pattern USA_DATE = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
    private static final Pattern EUR_DATE = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})");
    private static final String[][] ALIASES = {
        {"CHAR", "chr"}, {"INTEGER", "integer"}, {"INT", "integer"}, {"DOUBLE", "dbl"}, {"DEC", "dec"},
        {"DECIMAL", "dec"}, {"BIGINT", "bigint"}, {"DATE", "date"}};

    private final Connection raw;
    private final Connection con;
    private final Map<String, Method> procedures = new HashMap<>();

    /** Opens (and on first use creates) the database at an H2 URL, as user and schema DB2ADMIN. */
    public Db2(String url) throws SQLException, IOException, ClassNotFoundException {
        raw = DriverManager.getConnection(url + ";MODE=DB2;BUILTIN_ALIAS_OVERRIDE=TRUE"
            + ";INIT=CREATE SCHEMA IF NOT EXISTS DB2ADMIN\\;SET SCHEMA DB2ADMIN", "DB2ADMIN", "");
        con = defaultConnection(raw);
        try (Statement st = raw.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'DB2ADMIN'")) {
            rs.next();
            if (rs.getInt(1) == 0) {
                for (String[] alias : ALIASES) {
                    st.execute("CREATE ALIAS " + alias[0] + " FOR 'db2stub.Db2." + alias[1] + "'");
                }
                st.execute("RUNSCRIPT FROM 'classpath:/ddl/schema.sql'");
            }
        }
        Matcher m = PROCEDURE.matcher(resource("/ddl/procedures.sql"));
        while (m.find()) {
            for (Method method : Class.forName(m.group(2)).getMethods()) {
                if (method.getName().equals(m.group(3))) {
                    procedures.put(m.group(1).toUpperCase(), method);
                }
            }
        }
    }

    /** Runs one statement as a client would: CALL of a registered procedure, or any SQL. */
    public ResultSet execute(String sql) throws Exception {
        Matcher call = CALL.matcher(sql);
        if (!call.matches()) {
            Statement st = con.createStatement();
            return st.execute(sql) ? st.getResultSet() : null;
        }
        Method method = procedures.get(call.group(1).toUpperCase());
        List<String> args = new ArrayList<>();
        Matcher literal = LITERAL.matcher(call.group(2));
        while (literal.find()) {
            args.add(literal.group().trim());
        }
        Class<?>[] types = method == null ? new Class<?>[0] : method.getParameterTypes();
        if (method == null || args.size() != types.length - 1) {
            throw new SQLException("No procedure " + call.group(1) + " with " + args.size() + " arguments", "42884");
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            String text = arg.startsWith("'") ? arg.substring(1, arg.length() - 1).replace("''", "'") : arg;
            values[i] = arg.equalsIgnoreCase("NULL") ? null
                : types[i] == int.class ? Integer.valueOf(text.trim())
                : types[i] == double.class ? Double.valueOf(text.trim()) : text;
        }
        ResultSet[] rs = new ResultSet[1];
        values[types.length - 1] = rs;
        org.h2.Driver.setDefaultConnection(con);
        try {
            method.invoke(null, values);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            org.h2.Driver.setDefaultConnection(null);
        }
        return rs[0];
    }

    /** The caller's session as a procedure sees it, for the helpers that other callers hand a connection. */
    public Connection connection() {
        return con;
    }

    /** Ends the client's unit of work, as an autocommitting client does after each statement. */
    public void commit() throws SQLException {
        if (!raw.getAutoCommit()) {
            raw.commit();
        }
    }

    @Override
    public void close() throws SQLException {
        raw.close();
    }

    /** stubs/db2 "statement": runs it on the database under target/, prints the rows, commits. */
    public static void main(String[] args) throws Exception {
        try (Db2 db = new Db2("jdbc:h2:./target/db2/analit")) {
            ResultSet rs = db.execute(String.join(" ", args));
            db.commit();
            if (rs == null) {
                System.out.println("The SQL command completed successfully.");
                return;
            }
            ResultSetMetaData md = rs.getMetaData();
            List<String> line = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                line.add(md.getColumnLabel(i));
            }
            System.out.println(String.join(" | ", line));
            int rows = 0;
            for (; rs.next(); rows++) {
                line.clear();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    line.add(value == null ? "-" : value.stripTrailing());
                }
                System.out.println(String.join(" | ", line));
            }
            System.out.println(rows + " record(s) selected.");
        } catch (SQLException e) {
            System.err.println("SQLSTATE=" + e.getSQLState() + " " + e.getMessage());
            System.exit(1);
        }
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = Db2.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The caller's session as the procedures see it: close() does nothing, setting the isolation level
     * it already has does not end the open transaction (H2 would commit it), and the SQL text is made H2's.
     */
    private static Connection defaultConnection(Connection c) {
        return (Connection) Proxy.newProxyInstance(Db2.class.getClassLoader(), new Class<?>[] {Connection.class},
            (proxy, method, args) -> {
                if (method.getName().equals("close") || method.getName().equals("setTransactionIsolation")
                        && args[0].equals(c.getTransactionIsolation())) {
                    return null;
                }
                Object result = invoke(c, method, rewrite(args));
                return result instanceof Statement && method.getName().equals("createStatement")
                    ? Proxy.newProxyInstance(Db2.class.getClassLoader(), new Class<?>[] {Statement.class},
                        (p, m, a) -> invoke(result, m, rewrite(a)))
                    : result;
            });
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Infix CONCAT becomes ||, and the column Unique (reserved in H2) is quoted; literals stay. */
    private static Object[] rewrite(Object[] args) {
        if (args != null && args.length > 0 && args[0] instanceof String) {
            StringBuilder sql = new StringBuilder();
            Matcher part = SQL_PART.matcher((String) args[0]);
            while (part.find()) {
                String text = part.group();
                sql.append(text.startsWith("'") ? text
                    : UNIQUE.matcher(CONCAT.matcher(text).replaceAll("||")).replaceAll("\"UNIQUE\""));
            }
            args[0] = sql.toString();
        }
        return args;
    }

    // DB2 cast functions, registered as H2 aliases.

    public static String chr(String value) {
        return value;
    }

    public static String chr(String value, int length) {
        return value == null ? null : String.format("%-" + length + "s", value).substring(0, length);
    }

    public static Integer integer(String value) throws SQLException {
        return value == null ? null : number(value).intValue();
    }

    public static Long bigint(String value) throws SQLException {
        return value == null ? null : number(value).longValue();
    }

    public static Double dbl(String value) throws SQLException {
        return value == null ? null : number(value).doubleValue();
    }

    public static BigDecimal dec(String value) throws SQLException {
        return dec(value, 5, 0);
    }

    public static BigDecimal dec(String value, int precision) throws SQLException {
        return dec(value, precision, 0);
    }

    public static BigDecimal dec(String value, int precision, int scale) throws SQLException {
        if (value == null) {
            return null;
        }
        BigDecimal result = number(value).setScale(scale, RoundingMode.DOWN);
        if (result.precision() - result.scale() > precision - scale) {
            throw new SQLException("Numeric value out of range: " + value, "22003");
        }
        return result;
    }

    public static java.sql.Date date(String value) throws SQLException {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        Matcher usa = USA_DATE.matcher(text);
        Matcher eur = EUR_DATE.matcher(text);
        try {
            return usa.matches() ? java.sql.Date.valueOf(usa.group(3) + "-" + usa.group(1) + "-" + usa.group(2))
                : eur.matches() ? java.sql.Date.valueOf(eur.group(3) + "-" + eur.group(2) + "-" + eur.group(1))
                : java.sql.Date.valueOf(java.time.LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text));
        } catch (RuntimeException e) {
            throw new SQLException("Invalid date: " + text, "22007");
        }
    }

    private static BigDecimal number(String value) throws SQLException {
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Invalid numeric value: " + value, "22018");
        }
    }
}
