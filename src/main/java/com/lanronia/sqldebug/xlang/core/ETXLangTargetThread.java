/*
 * Runs one debug session for a database routine by driving a remote target thread looked up over
 * RMI by server type. run() looks up the remote thread, enables and initializes debugging, then
 * polls a shared request list and dispatches "execute", "terminate" and "execution_end"; outgoing
 * events go to the event queue through sendRequest. An "execute" request starts remote debugging,
 * opens or reuses a SQL editor on the UI thread and hands execution to a SQL engine whose
 * callbacks land back on this object. A latch makes onExecuteEnd block until stopDebugging or
 * onError releases it, and a watcher thread calls stopDebugging once the remote side reports
 * termination. The fields editor, fTerminated and targetThread are shared by the polling thread,
 * the watcher thread and UI runnables.
 */
package com.lanronia.sqldebug.xlang.core;

import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDebugTarget;
import com.lanronia.sqldebug.core.model.ETTargetThread;
import com.lanronia.sqldebug.core.util.ETDebugUtil;
import com.lanronia.sqldebug.platform.db2.ETObservableDB2DebugValue;
import com.lanronia.sqldebug.platform.oracle.internal.ETObservableDebugValue;
import com.lanronia.sqldebug.xlang.ETSQLDebugXLangPlugin;
import com.lanronia.sqldebug.xlang.rmi.ETRMIUtils;
import com.lanronia.sqldebug.xlang.rmi.IETRMITargetThread;
import com.lanronia.sqlengine.EngineUnit;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.db.IETSQLRequestParent;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETPreferenceUtil;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.launcher.ETSQLProcedureExecutionEvent;
import com.lanronia.talon.ui.support.SQLEditorManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ETXLangTargetThread extends ETTargetThread 
{
    private static Log log = ETLogFactory.getLog(ETSQLDebugXLangPlugin.getDefault(), ETTargetThread.class);

    /**
     * initDebugging fills at most one of these two values; if both are set, only fValue receives
     * the ids.
     */
    private ETObservableDebugValue fValue;
    private ETObservableDB2DebugValue fDB2Value;

    /**
     * Pause in milliseconds between passes of the polling loop in run.
     */
    private static final long TIMEOUT = 1000L;
    private ETDebugTarget fDebugTarget;
    private ObjectIdentifier fObjIdent;
    /**
     * run replaces a null collection with an empty list before any execution event is built from
     * it.
     */
    private Collection<Parameter> fParams;
    /**
     * Stays null until the UI runnable in executeRequest creates or reuses an editor, so every use
     * outside that path checks for null first.
     */
    private IMultiPageSQLEditor editor;
    /**
     * Outgoing events; sendRequest is the only writer in this class and locks on the queue while
     * adding.
     */
    private BlockingQueue<String> fEventQueue;
    /**
     * Incoming requests, taken from the head one at a time by run; onError appends "execution_end"
     * to it.
     */
    private List<String> fRequestQueue;
    
    /**
     * A one-shot latch: once released, every later acquire returns at once. stopDebugging and
     * onError release it; onExecuteEnd waits on it.
     */
    protected Latch engineLatch;
    
    protected boolean fTerminated;
    /**
     * print writes to standard output only while this is true.
     */
    private boolean debugging = false;
    /**
     * Remote stub; stays null when the lookup in init fails, which enableDebugging turns into an
     * SQLException.
     */
    private IETRMITargetThread targetThread;

    public ETXLangTargetThread(ETDebugTarget debugTarget, BlockingQueue<String> eventQueue, List<String> requestQueue)
    {
        super(ETXLangTargetThread.class.getName(), debugTarget, eventQueue, requestQueue);
        fDebugTarget = debugTarget;
        fRequestQueue = requestQueue;
        fEventQueue = eventQueue;
    }

    public void setObservableDebugValue(ETObservableDebugValue val)
    {
        fValue = val;
    }

    public void setObservableDB2DebugValue(ETObservableDB2DebugValue val)
    {
        fDB2Value = val;
    }

    /**
     * Must run before enableDebugging; run calls it right after checking the executable object.
     */
    protected void init()
    {
        try
        {
            EnumServerType serverType = fDebugTarget.getServerIdentifier().getServerType();
            // Oracle maps to 0, DB2 to 1, Sybase to 2 and any other server to -1, so Oracle looks
            // up "0_TargetThread". Lookup failures are logged here and reported by enableDebugging.
            int driverType = -1;
            if (EnumServerType.ORACLE.equals(serverType))
            {
                driverType = 0;
            }
            else if (EnumServerType.SYBASE.equals(serverType))
            {
                driverType = 2;
            }
            else if (EnumServerType.DB2.equals(serverType))
            {
                driverType = 1;
            }
            String rmiId = MessageFormat.format(ETRMIUtils.RMI_TARGET_THREAD, driverType);
            targetThread = (IETRMITargetThread)ETRMIUtils.lookup(rmiId);
            // Tells the remote thread whether the server is version 8.2 or later, using the same
            // test that initDebugging passes to the DB2 value.
            targetThread.setVersionGreaterThan82(
                    this.isVersionGreaterThan82(fDebugTarget.getServerIdentifier()));
        }
        catch (NotBoundException e)
        {
            log.error(e.getMessage(), e);
        }
        catch (MalformedURLException e)
        {
            log.error(e.getMessage(), e);
        }
        catch (RemoteException e)
        {
            log.error(e.getMessage(), e);
        }
        // Created outside the try so the latch exists even after a failed lookup; stopDebugging
        // and onError release it without a null check.
        engineLatch = new Latch();
    }
    
    public void run()
    {
        // setExecutableObject must be called before the thread starts; otherwise run only logs a
        // warning and returns.
        if (fObjIdent == null)
        {
            log.warn(ETMessages.ETXLangTargetThread_0);
            return;
        }

        if (fParams == null)
        {
            fParams = Collections.emptyList();
        }
        
        init();
        try
        {
            print("enabling debug session");
            enableDebugging();
            
            print("initializing debug session");
            initDebugging();
        }
        catch (SQLException e)
        {
            print("prematurely exiting");
            logDebugSessionStartError(e);
            return;
        }
        
        fTerminated = false;
        // The loop handles at most one request per TIMEOUT (1000 ms) pass. It ends when a handled
        // request ends it, when the remote thread reports termination, or, if it cannot be
        // reached, once the request queue is empty.
        while (!fTerminated)
        {
            try
            {
                sleep(TIMEOUT);
                if (!fRequestQueue.isEmpty())
                {
                    // Requests are handled first in, first out, one per pass; a backlog of three
                    // takes at least three seconds to drain.
                    String event = fRequestQueue.remove(0);
                    handleDebugEvent(event);
                }
                try
                {
                    // The OR keeps a termination already set by handleDebugEvent or stopDebugging
                    // from being overwritten by the remote answer.
                    fTerminated = fTerminated || targetThread.isTerminated();
                }
                catch (RemoteException e)
                {
                    fTerminated = fTerminated || fRequestQueue.isEmpty();
                }
            }
            catch (InterruptedException e)
            {
                log.error(e.getMessage(), e);
                fTerminated = true;
                // An interrupt ends the loop and puts the editor back into mode 1, the mode other
                // paths set when execution ends.
                ISQLEditorExecution ee = (ISQLEditorExecution)editor.getAdapter(ISQLEditorExecution.class);
                ee.setMode(1);
            }
        }

        print("exiting");
    }
    
    private void cleanUp()
    {
        
    }

    /**
     * Reference to the object that will be executed when
     * this thread starts running
     *
     * @param objIdent the object to execute
     */
    public void setExecutableObject(ObjectIdentifier objIdent)
    {
        fObjIdent = objIdent;
    }

    public ObjectIdentifier getExecutableObject()
    {
        return fObjIdent;
    }

    /**
     * Sets the parameters that will be used for
     * the call
     *
     * @param params Collection
     */
    public void setObjectParams(Collection<Parameter> params)
    {
        fParams = params;
    }

    protected void enableDebugging() throws SQLException
    {
        if (targetThread == null)
        {
            throw new SQLException(ETMessages.ETXLangTargetThread_6);
        }
        try
        {
            targetThread.enableDebugging();
        }
        catch (IOException e)
        {
            // RemoteException is an IOException, so remote failures land here too; the message
            // comes from the cause when there is one.
            throw new SQLException(getExceptionMessage(e));
        }
    }
    /**
     * Returns true for 8.2 and later: 7.5 and 8.1 give false, 8.2 and 9.0 give true.
     */
    private boolean isVersionGreaterThan82(ServerIdentifier serverId){
      int major = serverId.getServerVersion().getMajor();
      if (major < 8 || (major == 8 && serverId.getServerVersion().getMinor() < 2))
          return false;
      else
        return true;
    }

    // Executes debugging initialization on the remote target thread
    protected void initDebugging() throws SQLException
    {
        try
        {
            targetThread.initDebugging();
            // The Oracle value gets the ids as strings; the DB2 value gets them parsed as doubles,
            // so an id of "12" becomes 12.0, and a non-numeric id makes Double.parseDouble throw
            // NumberFormatException, which the RemoteException handler does not catch.
            if (fValue != null)
            {
                fValue.setDebugValues(targetThread.getDebugId(), targetThread.getTargetId());
            }
            else if (fDB2Value != null)
            {
                String dbgID = targetThread.getDebugId();
                String tID   = targetThread.getTargetId();
                boolean verGT82    = this.isVersionGreaterThan82(fDebugTarget.getServerIdentifier());
                
                fDB2Value.setDebugValues(Double.parseDouble(dbgID), 
                                         Double.parseDouble(tID),
                                         verGT82,
                                         targetThread.isRoutineFence(fObjIdent.getSchema(), fObjIdent.getSpecific()));
                                        
            }
            
            // Watches the remote session and stops debugging once it has terminated
            (new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        while (!targetThread.isTerminated())
                        {
                            // wait on the runnable's own monitor acts as a half-second pause
                            // between termination checks; an interrupt only starts the next check.
                            synchronized (this) {
                                try {
                                    wait(500L);
                                }
                                catch (InterruptedException e)
                                {
                                }
                            }
                        }
                    }
                    catch (RemoteException e)
                    {
                        // connection lost: stop debugging below
                    }
                    finally
                    {
                        try
                        {
                            // Being in finally, the stop runs both after normal remote termination
                            // and after a lost connection; its SQLException is dropped.
                            stopDebugging();
                        }
                        catch (SQLException e)
                        {
                        }
                    }
                }
            })).start();
        }
        catch (RemoteException e)
        {
            throw new SQLException(getExceptionMessage(e));
        }
        
        // Queued only when initialization succeeded, because a RemoteException above throws before
        // this line.
        this.sendRequest("start");
    }

    // Executes startDebugging
    protected void startDebugging() throws SQLException
    {
        // Called only from the "execute" branch of handleDebugEvent, before the editor and engine
        // are set up.
        try
        {
            targetThread.startDebugging();
        }
        catch (RemoteException e)
        {
            throw new SQLException(getExceptionMessage(e));
        }
    }

    // Executes stopDebugging
    protected void stopDebugging() throws SQLException
    {
        // Both the watcher thread and the "terminate" branch can reach this method, and each call
        // queues another "terminate" event.
        this.sendRequest("terminate");
        if (editor != null)
        {
            ISQLEditorExecution ee = (ISQLEditorExecution)editor.getAdapter(ISQLEditorExecution.class);
            ee.setMode(1);
        }
        try
        {
            targetThread.stopDebugging();
        }
        catch (RemoteException e)
        {
            // Returning here still runs the finally block, so the flag, latch release and editor
            // closing happen even when the remote stop fails.
            return;
        }
        finally
        {
            fTerminated = true;
            // Wakes an onExecuteEnd call blocked on acquire so the engine's thread can finish.
            engineLatch.release();
            // Before any execute request no editor is open, so there is none to close.
            IEditorPart part = editor != null ? (IEditorPart)editor.getSQLEditor() : null;
            final IWorkbenchPage page = part != null ? part.getSite().getWorkbenchWindow().getActivePage() : null;
            // Only an editor whose document is empty is closed; syncExec waits for the UI thread,
            // and false closes without prompting to save.
            if (page != null && StringUtils.isEmpty(editor.getSQLEditor().getDocument().get()))
            {
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                        page.closeEditor((IEditorPart)editor, false);
                    }
                });
            }
        }
}
    private void executeRequest()
    {
        final String datasourceID = fDebugTarget.getServerIdentifier().getUniqueIdentifier();
        // The "debug" event carries the routine, its parameters, the datasource id and the launch
        // to the editor manager.
        final ETSQLProcedureExecutionEvent event = 
            new ETSQLProcedureExecutionEvent(fObjIdent, fParams, false, datasourceID, "debug", fDebugTarget.getLaunch());

        // Programming to observer pattern, step # 1
        Display.getDefault().syncExec(new Runnable() 
        {
            public void run()
            {
                String source = null;
                ObjectIdentifier objId = fObjIdent;
                // For a routine inside a package, the editor opens on the package and loads its
                // source; for any other routine the source stays null.
                if (fObjIdent.getParent() != null && fObjIdent.getParent().getType_().equals(EnumObjectType.PACKAGE))
                {
                    objId = fObjIdent.getParent();
                    source = ETDebugUtil.getInstance().getObjectSource(fDebugTarget.getServerIdentifier(), objId);
                }
                // syncExec ensures editor is set before the asynchronous engine setup below reads
                // it.
                editor = SQLEditorManager.createOrReuseSQLEditor(null, null, source, event);
                ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().activate((IWorkbenchPart)editor);
                fDebugTarget.setWorkingEditor(editor);
                fDebugTarget.addSessionEditor(objId, editor);
            }
        });
        // Programming to observer pattern, step # 2
        Display.getDefault().asyncExec(new Runnable() 
        {
            public void run()
            {
                if (editor != null)
                {
                    IETDBContentProvider contentProvider = (IETDBContentProvider)ETConfigurationManager.getContentProviderforDatasource(datasourceID);
                    EngineUnit engine = contentProvider.addSQLEngine((IETSQLRequestParent)editor.getAdapter(ISQLEditorExecution.class));
                    // All three engine callbacks point back to this object, which is how
                    // onExecuteEnd, onError and the result-set methods get called.
                    engine.setConnectionRequestCallback(ETXLangTargetThread.this);
                    engine.setCallback(ETXLangTargetThread.this);
                    engine.setDefaultCallback(ETXLangTargetThread.this);
                    engine.getSessionOptions().setOption("Transactions", "autocommit"
                            ,ETPreferenceUtil.getAutoCommit(fDebugTarget.getServerIdentifier().getServerType()));
                    engine.executeSessionOptions();
                    ISQLEditorExecution ee = (ISQLEditorExecution) editor.getAdapter(ISQLEditorExecution.class);
                    // Mode 2 marks the editor as executing; the failure branch below and the
                    // end-of-execution paths set it back to 1.
                    ee.setMode(2);                    
                    try
                    {
                        targetThread.execute();
                    }
                    catch (RemoteException e)
                    {
                        ee.setMode(1);
                        logDebugSessionStartError(new SQLException(getExceptionMessage(e)));
                    }
                }
            }
      });
    }
    
    /**
     * Holding the queue's lock keeps the print and the add together when several threads send
     * events.
     */
    protected void sendRequest(String event)
    {
        synchronized (fEventQueue)
        {
            print("Sending event [" + event.toUpperCase() + "]");
            fEventQueue.add(event);   
        }
    }
    
    /**
     * Handles debug events taken from the request queue
     */
    private void handleDebugEvent(String event)
    {
        // Null and empty requests are skipped without a log entry.
        if (StringUtils.isEmpty(event))
        {
            return;
        }
       
        print(event.toUpperCase() + " received");
        if ("execute".equals(event))
        {
            try
            {
                print("start debug session");
                startDebugging();
                // If startDebugging throws, neither the editor setup nor onExecuteBegin runs and
                // only an error dialog is shown.
                executeRequest();
                onExecuteBegin();
            }
            catch (SQLException e)
            {
                logDebugSessionStartError(e);
            }
        }
        else if ("terminate".equals(event))
        {
            try
            {
                print("stop debug session");
                // Skips the stop when the remote side already ended, since the watcher thread
                // stops it then; a RemoteException from the check skips the whole branch silently.
                if (!targetThread.isTerminated())
                {
                    stopDebugging();
                }
                if (editor != null)
                {
                    ISQLEditorExecution ee = (ISQLEditorExecution)editor.getAdapter(ISQLEditorExecution.class);
                    ee.setMode(1);
                }
            }
            catch (SQLException e)
            {
                logDebugSessionStopError(e);
            }
            catch (RemoteException e)
            {
            }
        }
        else if ("execution_end".equals(event))
        {
            if (editor != null)
            {
                ISQLEditorExecution ee = (ISQLEditorExecution)editor.getAdapter(ISQLEditorExecution.class);
                ee.setMode(1);        
            }
            // Execution end ends the loop only when the whole debug target is terminated;
            // otherwise the thread keeps polling for another request.
            if (fDebugTarget.isTerminated())
            {
                fTerminated = true;
            }
        }
        else
        {
            log.warn(NLS.bind(ETMessages.ETXLangTargetThread_1, event));
        }
    }
    
    private void logDebugSessionStartError(SQLException e)
    {
        logDebugSessionError(e, ETMessages.ETXLangTargetThread_2);
    }
    
    private void logDebugSessionStopError(SQLException e)
    {
        logDebugSessionError(e, ETMessages.ETXLangTargetThread_3);
    }
    
    private void logDebugSessionError(final SQLException e, final String pattern)
    {
        // syncExec together with the modal dialog keeps the calling thread waiting until the user
        // dismisses the error.
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                String message = e.getMessage();
                // show only the first line of the message
                int newline = message != null ? message.indexOf("\n") : -1;
                MessageDialog.openError(Display.getDefault().getActiveShell(), ETMessages.ETXLangTargetThread_5,
                        NLS.bind(pattern, newline >= 0 ? message.substring(0, newline) : message));
            }
        });
    }
    
    public ConnectionWrapper getConnection()
    {
        return fConnWrapper;
    }
    
    public void releaseConnection(ConnectionWrapper connection)
    {
        if (fDebugTarget.isTerminated())
        {
            cleanUp();
        }
    }
    
    public void onError(SQLEngineException error)
    {
        // Releasing first lets a blocked onExecuteEnd continue; the queued "execution_end" then
        // resets the editor mode through run.
        engineLatch.release();
        fRequestQueue.add("execution_end");
    }

    public void onExecuteBegin() 
    {
        this.sendRequest("execution_start");
    }

    /**
     * Queues the end event, then blocks the engine's thread until the latch is released; after the
     * first release later calls return at once.
     */
    public void onExecuteEnd() 
    {
        print("onExEnd");
        this.sendRequest("execution_end");
        try
        {
            engineLatch.acquire();
        }
        catch (InterruptedException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    public void onExecuteCancel() 
    {
        print("onExCancel");
    }

    public boolean onGetServerOutputFlag() 
    {
        return false;
    }

    public void onRequestBegin() 
    {
        print("onReqBeg");
    }

    public void onRequestEnd() 
    {
        print("onReqEnd");
    }

    public void onResultSetBegin() 
    {
        print("onResBeg");
    }

    public void onResultSetEnd() 
    {
        print("onResEnd");
        // On the UI thread, brings a still-open editor to the front and switches it to its page 1.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                if (editor != null && !editor.getSQLEditor().isDisposed())
                {
                    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    activePage.activate((IWorkbenchPart)editor);
                    editor.setNewActivePage(1);                    
                }
            }
        });
    }

    public void onResultSetReturnedRows(int numRows) 
    {
        print("onResRet");
    }
    
    /**
     * Logs the full exception and returns the cause's localized message if there is a cause, else
     * its own; a RemoteException wrapping an exception with message "x" yields "x".
     */
    protected String getExceptionMessage(Exception e)
    {
        log.error("ETXlangTargetThread: [" + e.getMessage() + "] ", e);
        String message = e.getLocalizedMessage();
        Throwable t = e.getCause();
        if (t != null)
        {
            message = t.getLocalizedMessage();
        }
        return message;
    }

    protected void print(String str)
    {
        if (debugging)
        {
            System.out.println("ETOracleTargetThread: [" + Thread.currentThread().getName() + "]: "  + str);
        }
    }
}
