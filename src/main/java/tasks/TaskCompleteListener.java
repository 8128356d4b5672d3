package tasks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.lifts.ResortApplication;

/**
 * Completion listener of an account task, by kind. Kind 13 reports a password-reset request for
 * the given email address.
 */
public final class TaskCompleteListener implements OnCompleteListener
{
  public final String email;
  public final int kind;
  /** Passed by the callers; kind 13 does not read it. */
  public final boolean flag;

  public TaskCompleteListener(String email, int kind, boolean flag)
  {
    this.email = email;
    this.kind = kind;
    this.flag = flag;
  }

  @Override
  public void onComplete(Task task)
  {
    if (kind == 13)
    {
      if (task.isSuccessful())
        ResortApplication.showWarnAlert("Password Reset", "An email to reset your password has been sent to " + email + ".");
      else if (task.getException() != null)
        ResortApplication.showErrorAlert(task.getException());
    }
  }
}
