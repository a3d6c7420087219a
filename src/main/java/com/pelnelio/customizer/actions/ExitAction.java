/*
 * Menu action that disposes the shell, which ends the application's event loop and so starts its
 * shutdown.
 */
package com.pelnelio.customizer.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class ExitAction extends Action {
   private final Shell shell;

   public ExitAction(Shell shell) {
      super("E&xit");
      setId(ExitAction.class.getName());
      // Fails at construction rather than on first run.
      if (shell == null) {
         throw new NullPointerException("shell");
      }
      this.shell = shell;
   }
   
   @Override
   public void run() {
      shell.dispose();
   }
}
