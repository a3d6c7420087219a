/*
 * Placeholder menu action labelled TBD that starts disabled; if it is run anyway, it only prints a
 * trace line to standard output.
 */
package com.pelnelio.customizer.actions;

import org.eclipse.jface.action.Action;

// ===========================================================================

public class TBDAction extends Action {

  // -------------------------------------------------------------------------

  public TBDAction() {
    super("TBD");
    setId(TBDAction.class.getName());
    setEnabled(false);
  }

  // -------------------------------------------------------------------------

  @Override
  public void run() {
    System.out.println("TBDAction.run()");
  }
}
