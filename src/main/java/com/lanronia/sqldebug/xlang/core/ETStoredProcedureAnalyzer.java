/*
 * Extracts the routine name from a stored procedure call string and splits it into schema, object,
 * package and catalog parts, using the SQL model parser for the datasource's dialect. The
 * constructor does all the work: it picks the parser version, reduces the call text to a bare
 * dotted name, wraps that in an exec or call statement and reads the parsed parts into fields. The
 * getters only return those fields, which nothing changes afterwards.
 */
package com.lanronia.sqldebug.xlang.core;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sql.model.commands.ifaces.ICallCommand;
import com.lanronia.sql.model.commands.ifaces.IExecute;
import com.lanronia.sql.model.ifaces.IFragmentManager;
import com.lanronia.sql.model.ifaces.IStatementContainer;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sql.model.infrastructure.FragmentManagerFactory;
import com.lanronia.talon.core.utils.ETParserVersionSupport;

import java.io.IOException;

public class ETStoredProcedureAnalyzer
{
    private String objectName;
    private String objectType;
    private String catalog;
    private String schema;
    private String packageName;
    private String packageSchema;
    private String specificName;
    private EnumParserVersion parserVersion;

    public ETStoredProcedureAnalyzer(final ETStoredProcedure storedProcedure,
            final IETDatasource datasource)
    {
        // The parser version must be set before parse runs, since parse chooses both the statement
        // keyword and the fragment type from it.
        parserVersion = ETParserVersionSupport.getParserVersionByDatasource(datasource);
        parse(getParsableString(storedProcedure.getUnparsedString()));
    }

    private String getParsableString(final String unparsedString)
    {
        String parsableString = "";
        // Any "=" marks a function, as in "{? = call f(?)}"; otherwise the call counts as a
        // procedure. The string is dereferenced here, so it must not be null.
        objectType = unparsedString.indexOf("=") > -1 ? "function" : "procedure";

        // Prefix checks are case-sensitive; text starting with neither "{" nor "begin" yields an
        // empty name.
        if (unparsedString.startsWith("{"))
        {
            parsableString = getStringFromJDBCForm(unparsedString);
        }
        else if (unparsedString.startsWith("begin"))
        {
            parsableString = getStringFromOracleBlockForm(unparsedString);
        }

        return parsableString;
    }

    /**
     * Example: "{? = call pkg.fn(?)}" gives "pkg.fn", the text between the end of "call" and the
     * first "("; "{call proc}" has no "(", so it ends at "}" and gives "proc". With no "call" the
     * result is empty.
     */
    private String getStringFromJDBCForm(final String unparsedString)
    {
        String parsableString = "";
        int start = unparsedString.indexOf("call");
        int end = unparsedString.indexOf("(");
        if (end == -1)
        {
            end = unparsedString.indexOf("}");
        }
        if (start > -1)
        {
            if (end > -1)
            {
                parsableString = unparsedString.substring(start + 4, end).trim();
            }
            else
            {
                parsableString = unparsedString.substring(start + 4).trim();
            }
        }
        return parsableString;
    }

    /**
     * Example: "begin :r := pkg.fn(:a); end;" gives "pkg.fn"; the name starts after ":=" if
     * present, else after "begin", and ends at the first "(", else ";", else "end".
     */
    private String getStringFromOracleBlockForm(final String unparsedString)
    {
        String parsableString = "";
        int start = unparsedString.indexOf("begin") + 5;
        if (unparsedString.indexOf(":=") > -1)
        {
            start = unparsedString.indexOf(":=") + 2;
        }
        int end = unparsedString.indexOf("(");
        if (end == -1)
        {
            end = unparsedString.indexOf(";");
        }
        if (end == -1)
        {
            end = unparsedString.indexOf("end");
        }
        if (start > -1)
        {
            if (end > -1)
            {
                parsableString = unparsedString.substring(start, end).trim();
            }
            else
            {
                parsableString = unparsedString.substring(start).trim();
            }
        }
        return parsableString;
    }

    private void parse(final String parsableString)
    {
        IFragmentManager fm = FragmentManagerFactory.createFragmentManager(parserVersion);

        try
        {
            if (parserVersion.isSqlServer() || (parserVersion.isSybase()))
            {
                // Empty parentheses are appended so the parser sees a complete call statement,
                // whatever arguments the original had.
                fm.parse("exec " + parsableString + "()");
            }
            else if (parserVersion.isOracle() || parserVersion.isDB2())
            {
                fm.parse("call " + parsableString + "()");
            }
        }
        catch (IOException e)
        {
            // A read failure is only printed; execution goes on to read the first statement.
            e.printStackTrace();
        }

        // Only the first parsed statement is used.
        IStatementContainer stmt = fm.getStatement(0);


        if (parserVersion.isSqlServer() || parserVersion.isSybase())
        {
            // Each part the parser did not find leaves its field null; only this dialect branch
            // sets the catalog.
            IExecute executeFrag = (IExecute) stmt.getStatement();
            this.schema =
                    executeFrag.getSchema() != null ? executeFrag.getSchema().getValue() : null;
            this.objectName =
                    executeFrag.getObject() != null ? executeFrag.getObject().getValue() : null;
            this.catalog =
                    executeFrag.getCatalog() != null ? executeFrag.getCatalog().getValue() : null;
        }
        else if (parserVersion.isOracle() || parserVersion.isDB2())
        {
            ICallCommand callCommandFrag = (ICallCommand) stmt.getStatement();
            this.schema =
                    callCommandFrag.getSchema() != null ? callCommandFrag.getSchema().getValue()
                            : null;
            this.objectName =
                    callCommandFrag.getObject() != null ? callCommandFrag.getObject().getValue()
                            : null;
            // Only the Oracle and DB2 branch sets the package name.
            this.packageName =
                    callCommandFrag.getPackage() != null ? callCommandFrag.getPackage().getValue()
                            : null;
            // For DB2 the specific name is the object name itself.
            if (parserVersion.isDB2())
                this.specificName = objectName;
        }
    }

    public String getObjectName()
    {
        return objectName;
    }

    public String getObjectType()
    {
        return objectType;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getPackageSchema()
    {
        return packageSchema;
    }

    public String getSpecificName()
    {
        return specificName;
    }
}
