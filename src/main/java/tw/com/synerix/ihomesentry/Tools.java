/*
 * Turns exceptions into log text and installs a process-wide handler for uncaught errors.
 * ExceptionMsgPrintOut looks for the stack frame that matches the method enclosing the given class
 * and reports that frame with the exception message. It falls back to the full stack trace from
 * ExceptionToString when no frame matches. It logs the result as an error, tagged with the
 * enclosing class name, and returns it.
 */
package tw.com.synerix.ihomesentry;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Tools {

	static public String ExceptionMsgPrintOut(Exception _e, Class<? extends Object> _class) {
		
		String _msg = "Unknow exception";
		String _class_name = "";
		
		try {
			// Both names come from the given class's enclosing class and method; a missing one
			// becomes "<???>", which later marks the source as unknown.
			_class_name = ((_class != null) && (_class.getEnclosingClass() != null)) ? 
										_class.getEnclosingClass().getName() : "<???>";
			String _method_name = ((_class != null) && (_class.getEnclosingMethod() != null)) ? 
										_class.getEnclosingMethod().getName() : "<???>";
			String full_name = _class_name + "." + _method_name;
			boolean _isUnknownSrc = (full_name.contains("???")) ? true : false;
			_msg = full_name + " --> " + _msg;
			
			if (_e != null)
			{
				int _line = -1;
				if (_e.getStackTrace().length > 0 && !_isUnknownSrc)
				{
					StackTraceElement _trackers[] = _e.getStackTrace();
					
					for (int i = 0; i < _trackers.length; i++)
					{
						// Substring match, first hit wins: with enclosing class "a.B" and method
						// "run", a frame of class "a.B$1" in method "run" matches.
						if ((_trackers[i].getClassName().contains(_class_name))
							&& (_trackers[i].getMethodName().contains(_method_name)))
						{
							_line = _trackers[i].getLineNumber();
							_msg = _trackers[i].toString() + " -> " + _e.getMessage();
							break;
						}
					}
				}
				
				// An unknown source, or a frame search with no match, falls back to the full stack
				// trace.
				if (_isUnknownSrc || (_line < 0))
				{
					_msg = ExceptionToString(_e);
				}
				
				_msg = String.format("%s", _msg);
			}
		}
		catch (Exception _e_local)
		{
			// If reflection itself throws, the full trace is used when there is one; the log tag
			// may then still be empty.
			if( (_e != null) && (_e.getStackTrace().length > 0) )
				_msg = ExceptionToString(_e);
			else
				_e_local.printStackTrace();
		}
		
		Log.e(_class_name, _msg);
		
		return _msg;
	}
	
	/**
	 * Replaces the process-wide default handler. Uncaught errors are printed to standard output,
	 * then handed to the handler it replaced, which on Android ends the process.
	 */
	static public void EnableUncaughtExceptionHandler() 
	{
		try 
		{ 
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() 
			{
				@Override
				public void uncaughtException(Thread _thread, Throwable _e)
				{
					try
					{
						String _msg;
						String _text = "";
						
						// Each stack frame goes on its own line; with no frames, the error's
						// toString is printed instead.
						if (_e.getStackTrace().length > 0)
						{
							StackTraceElement _trackers[] = _e.getStackTrace();
							
							for (int i = 0; i < _trackers.length; i++)
							{
								_text += String.format("%s\n", _trackers[i].toString());
							}
						}
						_msg = String.format("Unexpected Error ---> %s", (_text.length() > 0) ? _text : _e.toString());
						
						System.out.println(_msg);
						
						if (_msg.contains("StackOverflowError"))
						{
							
						}
	
					}
					catch (Exception _e_local)
					{
	
					}
					// Passing the error on keeps the platform's default handling after printing.
					if (previous != null)
						previous.uncaughtException(_thread, _e);
				}
			}); 
		}
		catch (Exception _e) { }
	}
	
	public static String ExceptionToString(Exception _e)
	{
		// A null exception or a failing print both return the same fixed text.
		if (_e == null) 
			return "ExceptionToString FAIL";
		
		try
		{
			StringWriter _sw = new StringWriter();
			PrintWriter _pw = new PrintWriter(_sw);
			_e.printStackTrace(_pw);
			
			return _sw.toString();
		}
		catch (Exception _local_e)
		{ 
			_local_e.printStackTrace(); return "ExceptionToString FAIL"; 
		}
	}
}
