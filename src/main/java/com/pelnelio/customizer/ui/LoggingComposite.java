/*
 * Shows the message log in a read-only styled text, and lets the user turn on logging to a file
 * with a check box, a path field and a browse button. A FileAppender owned by the composite is
 * started and stopped by the check box, and useLogFile gives it its file. Each edit of the path is
 * validated and colors the field. The path is only applied and saved to the preference store when
 * the field loses focus after a change, or when a file is chosen in the dialog. Dispose listeners
 * stop the appender and free the font and color created here.
 */
package com.pelnelio.customizer.ui;

import com.pelnelio.customizer.UIConstants;
import com.pelnelio.customizer.log.FileAppender;
import com.pelnelio.customizer.log.MessageLog;
import com.pelnelio.customizer.log.TextAppender;
import com.pelnelio.customizer.preferences.PreferenceConstants;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/** Composite showing the message log and the options for logging to a file. */
public class LoggingComposite extends Composite
{
  //******************************************************
  //** Instance data

  private final IPersistentPreferenceStore store = PreferenceConstants.getStore();
  /**
   * Created and owned by this composite; it is stopped when the composite is disposed.
   */
  private final FileAppender               appender;

  /**
   * Background for a non-empty path that the appender's isValid rejects. It is allocated here, so
   * it must be disposed here.
   */
  private final Color      errorBg;

  private final StyledText txtLog;
  private final Button     btnLog;

  private final Text       txtFile;
  private final Button     btnBrowse;

  /**
   * Set by every change to the path field, including the setText calls in useLogFile and the
   * browse handler. Only the focus-lost handler clears it, so after a browse the next focus loss
   * applies and saves again.
   */
  private boolean          txtFileModified;

  //******************************************************
  //** Constructor

  /**
   * Default public constructor.
   *
   * @param parent the parent composite
   * @param style  the composite style
   */
  public LoggingComposite(final Composite parent, final int style)
  {
    super(parent, style);
    appender = new FileAppender();

    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e)
      {
        appender.stop();
      }
    });

    GridLayoutFactory.swtDefaults().numColumns(3).applyTo(this);

    // SWT fonts are not garbage-collected, so the dispose listener below releases this one with
    // the composite.
    final Font logFont = new Font(getDisplay(), "Consolas", 10, SWT.NORMAL);

    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(final DisposeEvent e)
      {
        logFont.dispose();
      }
    });

    errorBg = new Color(getDisplay(), UIConstants.RGB_ERROR_BG);
    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(final DisposeEvent e)
      {
        errorBg.dispose();
      }
    });

    //- log view
    txtLog = new StyledText(this,
                            SWT.MULTI  |
                            SWT.V_SCROLL |
                            SWT.BORDER |
                            SWT.READ_ONLY |
                            SWT.WRAP);
    txtLog.setFont(logFont);
    txtLog.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    // Gives the log area a height of seven text lines; with 15-pixel lines the hint is 105 pixels.
    int defHeight = txtLog.getLineHeight() * 7;
    GridData gData = GridDataFactory.swtDefaults()
                                    .span(3, 1)
                                    .align(SWT.FILL, SWT.CENTER)
                                    .grab(true, false)
                                    .hint(SWT.DEFAULT, defHeight)
                                    .create();
    txtLog.setLayoutData(gData);

    // The reference is not kept; the appender is only constructed against the log view.
    new TextAppender(txtLog);

    //- log to file button
    btnLog = new Button(this, SWT.CHECK);
    btnLog.setText("&Log Programming to File:"); //$NON-NLS-1$
    // Only the initial check state is set here; handleBtnLogSelection, run from addListeners,
    // applies it to the appender and to the enabled state of the field and button.
    btnLog.setSelection(store.getBoolean(PreferenceConstants.PREF_LOG_TO_FILE));

    //- log file text field
    txtFile = new Text(this, SWT.SINGLE | SWT.BORDER);
    txtFile.setText(store.getString(PreferenceConstants.PREF_LOG_FILE).trim());
    gData = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create();
    txtFile.setLayoutData(gData);

    //- file chooser button
    btnBrowse = new Button(this, SWT.PUSH);
    btnBrowse.setText("..."); //$NON-NLS-1$
    // Only on Cocoa does the browse button get a 2-pixel vertical indent; elsewhere it gets none.
    int indent = UIConstants.isWsCocoa() ? 2 : 0;
    gData = GridDataFactory.swtDefaults().indent(0, indent).create();
    btnBrowse.setLayoutData(gData);

    // Runs after every widget exists, because the handlers and the initial sync calls touch all of
    // them.
    addListeners();
  }

  //******************************************************
  //** internal methods

  private void addListeners()
  {
    btnLog.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        handleBtnLogSelection();
        savePrefs();
      }
    });
    // Syncs the appender and the enabled states with the check state loaded from preferences.
    handleBtnLogSelection();

    txtFile.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(final ModifyEvent e)
      {
        validateLogfile();
        txtFileModified = true;
      }
    });
    // The stored path was set before this listener existed, so it is validated once explicitly.
    validateLogfile();

    txtFile.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e)
      {
        // Skips apply and save when focus merely passes through an unchanged field.
        if(txtFileModified)
        {
          useLogFile();
          savePrefs();
          txtFileModified = false;
        }
      }
    });
    // Gives the appender the stored file at startup; if logging is checked, start is called again
    // after setFile.
    useLogFile();

    btnBrowse.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        String file = openFileDialog();
        if(file != null)
        {
          // setText triggers validation; the appender gets the chosen file at once, as a typed
          // path does on focus loss.
          txtFile.setText(file);
          useLogFile();
          savePrefs();
        }
      }
    });
  }

  //******************************************************
  //** internal methods

  private void handleBtnLogSelection()
  {
    // The path field and browse button are enabled only while logging is checked.
    boolean enabled = btnLog.getSelection();
    txtFile.setEnabled(enabled);
    btnBrowse.setEnabled(enabled);

    if(enabled)
    {
      appender.start();
    }
    else
    {
      appender.stop();
    }
  }

  private String openFileDialog()
  {

    // SWT.SAVE lets the user name a file that does not exist yet.
    FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
    dialog.setText("Log Programming to File"); //$NON-NLS-1$
    dialog.setFilterExtensions(new String[] { "*.txt;*.log" }); //$NON-NLS-1$

    String fileName = txtFile.getText().trim();
    if(fileName.length() > 0)
    {
      dialog.setFileName(fileName);
    }

    // Returns null when the dialog is cancelled; the browse handler ignores that case.
    return dialog.open();
  }

  /**
   * Persists both the check state and the trimmed path; a failed save is logged and not rethrown.
   */
  private void savePrefs()
  {
    try
    {
      store.setValue(PreferenceConstants.PREF_LOG_TO_FILE, btnLog.getSelection());
      store.setValue(PreferenceConstants.PREF_LOG_FILE, txtFile.getText().trim());

      store.save();
    }
    catch(IOException ioe)
    {
      MessageLog.error("Could not save preferences.", ioe); //$NON-NLS-1$
    }
  }

  private void useLogFile()
  {
    String path = txtFile.getText().trim();

    // An empty path stops the appender. A non-empty path that isValid rejects changes nothing, so
    // the appender keeps its previous file.
    if(path.length() > 0)
    {
      File file = appender.isValid(txtFile.getText());

      if(file != null)
      {
        // Writes the resolved path back, so a relative "log.txt" becomes absolute; this setText
        // fires the modify listener again.
        txtFile.setText(file.getAbsolutePath());
        appender.setFile(file);

        if(btnLog.getSelection())
        {
          appender.start();
        }
      }
    }
    else
    {
      appender.stop();
    }
  }

  private void validateLogfile()
  {
    // A null background restores the default, so an empty path is never shown as an error.
    Color bg = null;
    String path = txtFile.getText().trim();

    if(path.length() > 0)
    {
      boolean isValid = appender.isValid(path) != null;
      bg = isValid ? null : errorBg;
    }

    txtFile.setBackground(bg);
  }
}
