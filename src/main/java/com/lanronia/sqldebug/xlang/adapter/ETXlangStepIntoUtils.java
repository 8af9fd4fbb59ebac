/*
 * Helpers behind XLangStepIntoCommand: isStepInto reads the source line of a paused Java frame,
 * splits it into calls and reports false when the next call runs execute() on a CallableStatement
 * variable of that frame. Parsed lines live in a shared cache keyed by source path and zero-based
 * line. Each cached Statement remembers which call was checked last, so repeated stops on one line
 * walk its calls in order. getDatasource maps a stored procedure's server details to a configured
 * datasource, and createNewConfigurationFile writes the empty launch configuration that the
 * command then fills in.
 */
package com.lanronia.sqldebug.xlang.adapter;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqldebug.xlang.core.ETStoredProcedure;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;

final class ETXlangStepIntoUtils {

	/**
	 * Creates a new, empty launch configuration file.
	 * 
	 * @param file
	 * @return true, if the file already exists or was created.
	 */
	public static boolean createNewConfigurationFile(File file) {
		// An existing file counts as success and is returned untouched, so a file already on disk
		// is never overwritten here.
		boolean results = true;
		if (file.exists()) {
			return results;
		}

		try {
			// The result is what createNewFile reports; the XML below is written either way, and
			// any IOException turns the result to false.
			results = file.createNewFile();
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			// Only the root element with the routine launch type is written; the attributes are
			// set later through a working copy in XLangStepIntoCommand.
			out
					.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");//$NON-NLS-1$
			out
					.write("<launchConfiguration type=\"com.lanronia.talon.ui.launch.routine.configuration\">");//$NON-NLS-1$
			out.write("</launchConfiguration>");//$NON-NLS-1$
			out.flush();
			out.close();
		} catch (IOException e) {
			results = false;
		}
		return results;
	}
	
	public static IETDatasource getDatasource(ETStoredProcedure procedure) {
		EnumServerType serverType;
		// Codes 0 to 3 each pick one EnumServerType; any other code falls back to the same type as
		// code 0.
		switch (procedure.getServerType()) {
		case 0:
			serverType = EnumServerType.ORACLE;
			break;
		case 1:
			serverType = EnumServerType.DB2;
			break;
		case 2:
			serverType = EnumServerType.SYBASE;
			break;
		case 3:
			serverType = EnumServerType.SQLSERVER;
			break;
		default:
			serverType = EnumServerType.ORACLE;
		}

		IETDatasource theDatasource = null;
		IETDatasource[] datasources = ETConfigurationManager.getDatasources(serverType);
		// First match wins: host name compared ignoring case, equal port, and the service compared
		// only when the procedure's SID is non-empty, so an empty SID matches any service on that
		// host and port. Null is returned when nothing matches, and XLangStepIntoCommand then
		// shows an error.
		for (IETDatasource datasource : datasources) {
			ServerIdentifier serverIdentifier = (ServerIdentifier) datasource.getData();
			if (serverIdentifier.getHostName().equalsIgnoreCase( procedure.getDatasourceName())
					&& serverIdentifier.getPort() == procedure.getDatasourcePort()
				   && (StringUtils.isEmpty(procedure.getDatasourceSID()) || serverIdentifier.getService().equalsIgnoreCase(procedure.getDatasourceSID()))) {
				theDatasource = datasource;
				break;
			}
		}
		return theDatasource;
	}
	
	//allows us to cache some of the loaded source and try to avoid some IO/char manipulation
	private static Map<String, Statement> sourceLines = Collections.synchronizedMap(new HashMap<String, Statement>());
	
	/**
	 * Called by XLangStepIntoCommand's worker thread after a routine launch, while isStepInto may
	 * run on another thread, which is why the cache map is synchronized.
	 */
	public static void resetSourceLines() {
		sourceLines.clear();
	}
	
	/**
	 * Returns true (step into normally) for anything that is not a Java stack frame, when no
	 * source file is found, or when reading fails; false only when the line's next call is
	 * execute() on a CallableStatement variable of the frame.
	 */
	public static boolean isStepInto(Object object) {
		boolean isStepInto = true;
		if (object instanceof IJavaStackFrame) {
			try {
				IJavaStackFrame jStackframe = (IJavaStackFrame) object;
				Statement cached = sourceLines.get(createKey(jStackframe));
				// On a cache miss the line is read from the workspace file; if no file is found
				// nothing is cached, so the next stop on this line tries again.
				if (cached == null) {
					//try to get the runtime source, if we debugged a pkg, then the runtime source won't be there
					IFile file = getSourceFile(jStackframe.getSourcePath());
					Document document = file != null && file.exists() ? getTextDocument(file.getContents()) : null;
					if (document != null) {
						int lineNumber = jStackframe.getLineNumber() - 1;
						  String statement = document.get(
								  document.getLineOffset(
										   lineNumber), 
								   document.getLineLength(lineNumber)); 
						statement = statement.trim();
						cached = new Statement(statement);
						sourceLines.put(createKey(jStackframe), cached);
					}
				}
				
				if (cached != null) {
					IVariable[] variables = jStackframe.getVariables();
					// Advances the line's cursor, so each stop on the same line tests the next
					// call, wrapping around after the last one.
					String statement = cached.nextStatement();
					for (IVariable variable : variables) {
						if (variable.getReferenceTypeName().equals(CallableStatement.class.getName())) {
							String name = variable.getName();
							// Example: variable cs and the line cs.setString(1, id); cs.execute();
							// the first stop tests cs.setString(1, id) and steps into, the second
							// tests cs.execute() and returns false.
							if (statement.contains(name + ".execute()")) { //$NON-NLS-1$
								isStepInto = false;
								// Resetting the cursor makes the next visit to this line start
								// again from its first call.
								cached.resetCurrentStatement();
								break;
							}
						}
					}
				}
			} catch (CoreException e) {
			} catch (BadLocationException e) {
			}
		}
		return isStepInto;
	}
	
	/**
	 * Tries each open Java project and, in each, every child element's name as a folder under the
	 * project location, joined with the frame's source path; the first existing file wins.
	 */
	private static IFile getSourceFile(String projectRelativePath) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		IFile file = null;
		outer: for (IProject prj : projects) {
			if (!prj.isOpen()) {
				continue;
			}
			
			try {
				IProjectNature nature = prj.getNature("org.eclipse.jdt.core.javanature");
				if (nature != null) {
					IJavaElement[] elements = ((JavaProject) nature).getChildren();
					for (IJavaElement element : elements) {
						IPath path = prj.getLocation().append(element.getElementName()).append(projectRelativePath);
						file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
						if ((file != null) && file.exists()) {
							break outer;
						}
					}
				}
			} catch (CoreException coreException) {}
			if ((file != null) && file.exists()) {
				break;
			}
			
		}
		// With no match this may be the last candidate looked up even though it does not exist, or
		// null, so callers check exists().
		return file;
	}


	private static Document getTextDocument(InputStream in) {
		ByteArrayOutputStream output = null;
		String result = null;
		try {
			output = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int nRead;
			// Copies the stream in 1024-byte chunks, then decodes all bytes as UTF-8.
			while ((nRead = in.read(buffer, 0, buffer.length)) > 0) {
				output.write(buffer, 0, nRead);
			}

			result = output.toString("UTF-8"); //$NON-NLS-1$

			// Close output
			output.close();
			output = null;

			// Close input
			in.close();
			in = null;

		} catch (IOException ioex) {
			// On a read failure both streams are closed quietly and null is returned, which
			// isStepInto treats as no source.
			if (output != null) {
				try {
					output.close();
				} catch (IOException ignoreEx) {
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException ignoreEx) {
				}
			}
		}
		return result != null ? new Document(result) : null;
	}

	private static String createKey(IJavaStackFrame javaStackFrame) throws DebugException {
		StringBuilder sb = new StringBuilder();
		sb.append(javaStackFrame.getSourcePath());
		sb.append(":");//$NON-NLS-1$
		sb.append(javaStackFrame.getLineNumber() - 1);
		return sb.toString();
	}
	
	private ETXlangStepIntoUtils() {
	}
	
	/**
	 * One source line split into calls, plus a cursor to the last call handed out; instances are
	 * shared through the cache, so the cursor persists between stops.
	 */
	static class Statement {
		
		private List<String> statements;
		private int currentStatement;
		
		public Statement(String statement) {
			parseStatement(statement);
			// -1 means no call has been returned yet, so the first nextStatement yields the first
			// call.
			currentStatement = -1;
		}
		
		private  void parseStatement(String statement) {
			// Splitting on ); drops the closing parenthesis, which is put back on each piece, and
			// empty pieces are skipped. Example: cs.setInt(1, x); cs.execute(); gives cs.setInt(1,
			// x) and " cs.execute()". A line without ); stays one piece with a ) appended.
			String[] split = StringUtils.splitByWholeSeparator(statement, ");");
			statements = new ArrayList<String>();
			for  (String stmt : split) {
				if  (StringUtils.isNotEmpty(stmt)) {
					stmt += ")";
					statements.add(stmt);
				}
				
			}
		}
		
		public void resetCurrentStatement() {
			currentStatement = -1;
		}
		
		public String nextStatement() {
			currentStatement++;
			// Wraps to the first call after the last; with an empty list the index becomes 0 but
			// no element is read.
			if  (currentStatement == statements.size()) {
				currentStatement = 0;
			}
			// A line with no calls, such as a lone ");", gives an empty statement.
			return statements.isEmpty() ? "" : statements.get(currentStatement);
		}
		
	}

}
