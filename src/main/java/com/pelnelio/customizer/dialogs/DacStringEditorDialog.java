/*
 * Shows a modal, resizable dialog with one bordered, wrapping, vertically scrolling text area in
 * the platform's text font, preloaded with the given string. The area asks for room for 48
 * characters by 8 lines, measured from that font's metrics, and fills any extra space when the
 * dialog grows. Pressing OK copies the edited text into the stored string before the base class
 * closes the dialog. Cancel or closing the window leaves the string as it was given, so getText
 * can be read after open returns either way.
 */
package com.pelnelio.customizer.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DacStringEditorDialog extends Dialog {
    private String contents;
    private StyledText styledText;

    public DacStringEditorDialog(Shell parentShell, String contents) {
        super(parentShell);
        this.contents = contents;
    }

    /**
     * The text as given, or as edited once OK was pressed; it stays readable after the dialog has
     * closed and disposed its widgets.
     */
    public String getText() {
        return contents;
    }

    @Override
    protected void okPressed() {
        // Read the widget here, before super.okPressed closes the dialog and disposes it;
        // afterwards getText has nothing else to read from.
        contents = styledText.getText();
        super.okPressed();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        styledText = new StyledText(container, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);

        Font monofont = JFaceResources.getTextFont();
        styledText.setFont(monofont);

        // measure the monospaced font to size the text area in characters
        GC gc = new GC(styledText);
        gc.setFont(monofont);
        FontMetrics fontMetrics = gc.getFontMetrics();
        // The GC holds a native graphics resource, so it is released as soon as the metrics are
        // taken.
        gc.dispose();

        int width = Dialog.convertWidthInCharsToPixels(fontMetrics, 48);
        int height = Dialog.convertHeightInCharsToPixels(fontMetrics, 8);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd.widthHint = width;
        gd.heightHint = height;

        styledText.setLayoutData(gd);
        styledText.setText(contents);

        return container;
    }

    /**
     * Create contents of the button bar
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
}
