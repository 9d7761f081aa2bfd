/*
 * Background check for root access, started by the settings screen on each onStart. It launches
 * su, writes id, reads the first line of output and counts root when that line contains uid=0,
 * then sends exit and waits for the shell. If the ProcessBuilder attempt does not find root, the
 * same exchange is repeated through Runtime.exec. Both return paths give null, so onPostExecute
 * receives null.
 */
package com.telrivia.android.internetbooster;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class InternetBoosterRootCheckTask extends AsyncTask
{
    final InternetBoosterActivity activity;

    InternetBoosterRootCheckTask(InternetBoosterActivity activity)
    {
        super();

        this.activity = activity;
    }

    public String checkRootAccess(String... params)
    {
        // resultOK decides whether the second attempt runs.
        boolean resultOK = false;

        try
            {
                Process shellProcess = null;
                try
                    {
                        // Starting su throws IOException when no su binary can be run; the inner
                        // catch swallows it and the finally block still runs.
                        shellProcess = new ProcessBuilder("su").start();
                        DataOutputStream os = new DataOutputStream(shellProcess.getOutputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(shellProcess.getInputStream()));

                        // id prints the effective user, which shows uid=0 for root.
                        os.writeBytes("id\n");
                        os.flush();

                        // readLine blocks until su writes a line or closes its output; null means
                        // the stream ended without a line.
                        String id = reader.readLine();
                        if ((id != null) && (id.contains("uid=0"))) {
                            resultOK = true;
                        }

                        // Sending exit ends the shell, so waitFor can return.
                        os.writeBytes("exit\n");
                        os.flush();

                        os.close();

                        shellProcess.waitFor();
                    }
                catch (IOException e)
                    {
                    }
                catch (InterruptedException e)
                    {
                    }
                finally
                    {
                        // destroy runs on every path, including exceptions, so no su process is
                        // left running.
                        if (shellProcess != null) shellProcess.destroy();
                    }
            }
        catch (Exception ex)
            {
                // Only exceptions other than IOException and InterruptedException reach this
                // catch, and they end the check with null before the second attempt can run.
                return null;
            }

        // Second attempt through Runtime.exec when the first check did not report root
        if (!resultOK)
            {
                try
                    {
                        Process shellProcess = null;
                        try
                            {
                                // Runtime.exec is the second way of launching su; an IOException
                                // or an interruption here leaves resultOK false.
                                shellProcess = Runtime.getRuntime().exec("su");
                                DataOutputStream os = new DataOutputStream(shellProcess.getOutputStream());
                                BufferedReader reader = new BufferedReader(new InputStreamReader(shellProcess.getInputStream()));

                                os.writeBytes("id\n");
                                os.flush();

                                String id = reader.readLine();
                                if ((id != null) && (id.contains("uid=0")))
                                    {
                                        resultOK = true;
                                    }

                                os.writeBytes("exit\n");
                                os.flush();

                                os.close();

                                shellProcess.waitFor();
                            }
                        catch (IOException e)
                            {
                                resultOK = false;
                            }
                        catch (InterruptedException e)
                            {
                                resultOK = false;
                            }
                        finally
                            {
                                // As in the first attempt, the process is destroyed on every path.
                                if (shellProcess != null) shellProcess.destroy();
                            }
                    }
                catch (Exception ex)
                    {
                    }
            }

        return null;
    }

    public void finishRootCheck(String result)
    {
        super.onPostExecute(result);
    }

    public void reportProgress(String... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    public Object doInBackground(Object... params)
    {
        // The cast needs execute to receive a String[], which the settings screen passes as new
        // String[0].
        return checkRootAccess((String[]) params);
    }

    @Override
    public void onPostExecute(Object object)
    {
        finishRootCheck((String) object);
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Object... values)
    {
        reportProgress((String[]) values);
    }
}
