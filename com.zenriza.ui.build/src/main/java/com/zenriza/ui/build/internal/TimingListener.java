/*
 * Writes elapsed build and target times, in milliseconds, to a console as an Ant build runs.
 * buildStarted records the start time and opens a fresh message stream on the console; each
 * target's start time is recorded in targetStarted and its duration written in targetFinished;
 * buildFinished writes the total and closes the stream.
 */
package com.zenriza.ui.build.internal;

import com.zenriza.ui.build.Messages;

import java.io.IOException;
import java.util.Date;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Small build listener for time measurement of targets
 */
public class TimingListener implements BuildListener
{
  /**
   * Null until buildStarted opens it and closed by buildFinished, so timing lines are written only
   * between those two events.
   */
  MessageConsoleStream mcs  = null;

  /** The current project's console */
  MessageConsole       console;

  private long         startBuildTime  = -1;
  private long         startTargetTime = -1;

  /**
   * Constructor
   * 
   * @param console
   *          The current project's console
   */
  public TimingListener(MessageConsole console)
  {
    this.console = console;
  }

  private void writeTiming(String timing)
  {
    // Skips output when no console was given or the stream is already closed.
    if (mcs != null && !mcs.isClosed())
    {
      try
      {
        mcs.write(timing);
        mcs.write("\n");
      }
      catch (IOException e)
      {
        // nothing
      }
    }
  }

  /**
   * Write the timing in the console
   * 
   * @see org.apache.tools.ant.BuildListener#buildFinished(org.apache.tools.ant.BuildEvent)
   */
  public void buildFinished(BuildEvent event)
  {
    writeTiming(Messages.ExecuteAnt_1 + getTimeSince(startBuildTime));
    startBuildTime = -1;
    if (mcs != null && !mcs.isClosed())
    {
      try
      {
        mcs.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  private String getTimeSince(long date)
  {
    // Elapsed milliseconds as a decimal string, e.g. a start of 1000 with the clock at 1250 gives
    // "250".
    return (new Date().getTime() - date) + "";
  }

  /**
   * Update the startTime with the current time
   * 
   * @see org.apache.tools.ant.BuildListener#buildStarted(org.apache.tools.ant.BuildEvent)
   */
  public void buildStarted(BuildEvent event)
  {
    startBuildTime = (new Date()).getTime();
    if (console != null)
    {
      // Each build gets its own stream, which buildFinished closes.
      mcs = console.newMessageStream();
      writeTiming("-------------");
    }
  }

  public void messageLogged(BuildEvent event)
  {
    // nothing
  }

  public void targetFinished(BuildEvent event)
  {
    // The line reads as the message text, the target, "=" and its milliseconds.
    writeTiming(Messages.ExecuteAnt_4 + event.getTarget() + "=" + getTimeSince(startTargetTime));
    startTargetTime = -1;
  }

  public void targetStarted(BuildEvent event)
  {
    startTargetTime = (new Date()).getTime();
  }

  public void taskFinished(BuildEvent event)
  {
    // nothing
  }

  public void taskStarted(BuildEvent event)
  {
    // nothing
  }
}
