package com.zenriza.ui.build.internal;

import com.zenriza.ui.build.Messages;

import java.util.Enumeration;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.UnknownElement;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class used to interrupt the ant build if the user press the cancel button
 * of the progress monitor. Also update the progress monitor with the current
 * task being done.
 */
public class ExecutionInterrupter implements BuildListener
{
  /** Indicates if it is the first target that is launched */
  boolean            start          = true;

  /** Progress monitor to update / interrupt */
  IProgressMonitor   monitor;

  private boolean    isMultiProc    = false;

  /**
   * Constructor
   *
   * @param monitor Progress monitor to update / interrupt
   */
  public ExecutionInterrupter(IProgressMonitor monitor)
  {
    this.monitor = monitor;
  }

  public void buildFinished(BuildEvent event)
  {
    // nothing
  }

  public void buildStarted(BuildEvent event)
  {
    // nothing
  }

  public void messageLogged(BuildEvent event)
  {
    // nothing
  }

  public void targetFinished(BuildEvent event)
  {
    monitor.worked(1);
  }

  /**
   * Counts an element as one step, plus its nested task children recursively. Children that are
   * not Task instances add nothing.
   */
  @SuppressWarnings("unchecked")
  private int countTask(Task task)
  {
    int result;
    if (task instanceof UnknownElement)
    {
      result = 1;
      UnknownElement ue = (UnknownElement) task;
      List el = ue.getChildren();
      if (el != null)
      {
        for (Object object : el)
        {
          if (object instanceof Task)
          {
            result += countTask((Task) object);
          }
        }
      }
    }
    else
    {
      result = 1;
    }
    return result;
  }

  /**
   * Each target counts as one step plus the steps of its dependencies, found recursively through
   * the project's target table. A target with two dependencies that have none of their own gives
   * 3. For "package.multiProc" its tasks are counted instead of its dependencies.
   */
  @SuppressWarnings("unchecked")
  public int countTask(Target target)
  {
    int result = 1;
    if (target.getName().equals("package.multiProc"))
    {
      isMultiProc = true;
      Task[] ltask = target.getTasks();
      for (Task task : ltask)
      {
        result += countTask(task);
      }
      return result;
    }
    Enumeration<String> deps = target.getDependencies();
    while (deps.hasMoreElements())
    {
      String next = deps.nextElement();
      Target ltarget = target.getProject().getTargets().get(next);
      result += countTask(ltarget);
    }
    return result;
  }

  public void targetStarted(BuildEvent event)
  {
    if (monitor.isCanceled())
    {
      // Once "stop" is set, Ant's unless rule skips this target, so cancelling stops later targets
      // without aborting the build.
      event.getTarget().setUnless("stop");
    }
    // Only the first target sizes the monitor. Its count already covers the targets that follow.
    if (start)
    {
      // Defines the property that setUnless tests, so cancellation takes effect from the first
      // target onward.
      event.getProject().setProperty("stop", "true");
      int nb = countTask(event.getTarget());
      monitor.beginTask(Messages.ExecuteAnt_10, nb);
      start = false;
    }
    monitor.subTask(event.getTarget().getDescription());
  }

  public void taskFinished(BuildEvent event)
  {
    if (monitor.isCanceled())
    {
      // A task that is already running cannot be stopped. Marking its target lets the rest be
      // skipped.
      event.getTarget().setUnless("stop");
    }
    if (isMultiProc)
    {
      monitor.worked(1);
    }
  }

  public void taskStarted(BuildEvent event)
  {
    // nothing
  }
}
