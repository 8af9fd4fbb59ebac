/*
 * Feeds the analyzer a call text per dialect and checks the six name parts it extracts: object
 * type, object name, schema, package, catalog and specific name. Empty CSV columns arrive as null,
 * so an empty column expects no value for that part.
 */
package com.lanronia.sqldebug.xlang.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ETStoredProcedureAnalyzerTest {

	/**
	 * Oracle rows show that a three-part name gives schema and package, while a two-part name in
	 * an anonymous block gives only a schema; ? = marks a function. DB2 also reports the object
	 * name as the specific name, and Sybase reads pubs.dbo as catalog and schema.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { "ORACLE|{? = call sch.pkg.fn(?)}|function|fn|sch|pkg||",
			"ORACLE|begin :r := pkg.fn(:a); end;|function|fn|pkg|||",
			"ORACLE|begin sch.proc(:a); end;|procedure|proc|sch|||",
			"ORACLE|begin hr.close_month; end;|procedure|close_month|hr|||",
			"DB2|{call db2inst.raise_salary(?, ?)}|procedure|raise_salary|db2inst|||raise_salary",
			"SYBASE|{call pubs.dbo.add_bonus(?, ?)}|procedure|add_bonus|dbo||pubs|",
			"SQLSERVER|{call dbo.add_bonus}|procedure|add_bonus|dbo|||" })
	void callTextGivesTheNamePartsOfItsDialect(EnumServerType type, String call, String objectType, String object, String schema, String packageName,
			String catalog, String specific) {
		ETStoredProcedure procedure = new ETStoredProcedure();
		procedure.setUnparsedString(call);
		// Only the server type differs between rows, so it alone selects the dialect.
		ETStoredProcedureAnalyzer analyzer = new ETStoredProcedureAnalyzer(procedure, new ETDatasource(new ServerIdentifier(type, "h", 1, "s", 1, 0)));
		assertEquals(Arrays.asList(objectType, object, schema, packageName, catalog, specific), Arrays.asList(analyzer.getObjectType(),
				analyzer.getObjectName(), analyzer.getSchema(), analyzer.getPackageName(), analyzer.getCatalog(), analyzer.getSpecificName()));
	}
}
