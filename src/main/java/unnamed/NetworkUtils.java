/*
 * Network helpers for a length-prefixed text protocol over TCP and for HTTP downloads. sendPacket
 * and sendAndReceive each open a fresh connection with openSocket and write a 4-byte big-endian
 * length followed by the text. sendAndReceive then reads a reply whose first two characters encode
 * the body length. downloadFile fetches a URL and hands the response to saveResponseToFile, which
 * writes an HTTP 200 body to a file. Most failures are printed and reported as null or false; the
 * one exception is the checked exception passed through by rethrow.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkUtils
{
	public static int decodeLength (char[] header)
	{
		// The first char gives the high 16 bits and the second the low 16; for example, {1, 2}
		// gives 0x10002, which is 65538.
		return (header[0] << 16) & 0xFFFF0000 | (header[1] & 0x0000FFFF);
	}

	public static Socket openSocket ()
	{
		Logger.info ("SocketUtil", " openSocket()");
		// Makes up to three attempts, each with a 5-second connect timeout and a 1-second pause
		// after a failure, and returns null once all three fail. An interrupted pause is printed,
		// and the loop goes on.
		for (int count = 0; count < 3; count++)
		{
			try
			{
				Socket socket = new Socket ();
				// The server address is read here each time from system properties; the defaults
				// are the address the code names.
				socket.connect (new InetSocketAddress (System.getProperty ("ddmusic.server.host", "203.0.113.10"),
						Integer.getInteger ("ddmusic.server.port", 8088)), 5000);
				return socket;
			}
			catch (UnknownHostException uhe)
			{
				uhe.printStackTrace ();
				try
				{
					Thread.sleep (1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace ();
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace ();
				try
				{
					Thread.sleep (1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace ();
				}
			}
		}
		return null;
	}

	public static void sendPacket (String sendStr)
	{
		Socket socket = null;
		try
		{
			socket = openSocket ();
			if (socket != null)
			{
				OutputStream out = socket.getOutputStream ();
				// The prefix counts its own 4 bytes, so a 3-byte body is sent with length 7.
				int sendLength = sendStr.getBytes ("utf-8").length + 4;
				out.write (NetworkUtils.intToBytes (sendLength));
				out.write (sendStr.getBytes ());
				out.flush ();
				out.close ();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		finally
		{
			if (socket != null)
			{
				try
				{
					socket.close ();
				}
				catch (IOException e)
				{
					e.printStackTrace ();
				}
			}
		}
	}

	public static boolean saveResponseToFile (File localFile, HttpResponse httpResponse)
	{
		// A status other than 200 returns false before the file is touched. An existing file is
		// deleted first, and the method returns false if it cannot be.
		if (200 != httpResponse.getStatusLine ().getStatusCode ())
		{
			return false;
		}
		if (localFile.exists () && !localFile.delete ())
		{
			return false;
		}
		File parent = localFile.getParentFile ();
		if (parent.exists () || parent.mkdirs ())
		{
			int readedLength = 0;
			byte[] buffer = new byte[8192];
			FileOutputStream fileOutputStream;
			try
			{
				fileOutputStream = new FileOutputStream (localFile);
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException leaves the method unchecked instead of as false;
				// downloadFile catches it and reports false.
				throw NetworkUtils.<RuntimeException> rethrow (e);
			}
			BufferedInputStream bis = null;
			try
			{
				bis = new BufferedInputStream (httpResponse.getEntity () .getContent (), 8192);
				// Copies in 8 KB chunks until read returns nothing more. An exception during the
				// copy returns false, and the partly written file stays in place.
				while ((readedLength = bis.read (buffer)) > 0)
				{
					fileOutputStream.write (buffer, 0, readedLength);
				}
				fileOutputStream.flush ();
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
			finally
			{
				try
				{
					if (fileOutputStream != null)
					{
						fileOutputStream.close ();
						if (bis != null)
							bis.close ();
					}
				}
				catch (IOException e)
				{
				}
			}
		}
		return false;
	}

	public static boolean downloadFile (String url, String file)
	{
		boolean success = false;

		DefaultHttpClient httpClient = new DefaultHttpClient ();
		HttpResponse httpResponse;
		try
		{
			// The URL is passed through DeviceInfo.urlEncode, and the target path is resolved by
			// DeviceInfo.getAppDirFile. Any exception gives false.
			HttpGet httpGet = new HttpGet (DeviceInfo.urlEncode (url));
			httpResponse = httpClient.execute (httpGet);
			success = saveResponseToFile (DeviceInfo.getAppDirFile (file),
					httpResponse);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return success;
	}
	/**
	 * 从高位字节开始，相应向右移动8位
	 * **/
	public static byte[] intToBytes (int paramInt)
	{
		// Big-endian: 0x01020304 gives {1, 2, 3, 4}, and 7 gives {0, 0, 0, 7}.
		byte[] arrayOfByte = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			int offset = 24 - i * 8;
			arrayOfByte[i] = (byte) (paramInt >> offset);
		}
		return arrayOfByte;
	}

	// 连接服务器的通用接口
	public static String sendAndReceive (String sendStr)
	{
		Logger.info ("SocketUtil", "sendAndReceiveContent()");
		Socket socket = null;
		try
		{
			socket = openSocket ();
			if (socket != null)
			{
				OutputStream out = socket.getOutputStream ();
				int sendLength = sendStr.getBytes ("utf-8").length + 4;
				out.write (NetworkUtils.intToBytes (sendLength));
				out.write (sendStr.getBytes ());
				out.flush ();
				Logger.info ("SocketUtil", "sendStr = " + sendStr);
				InputStream inStream = socket.getInputStream ();
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream ();
				byte[] buffer = new byte[256];
				int len = 0;
				int msglength = 0;
				int totalLength = 0;
				boolean hadheader = false;
				while ((len = inStream.read (buffer)) != -1)
				{
					if (!hadheader)
					{
						// The first chunk is decoded as UTF-8 and its first two chars form the
						// header. The body starts after the UTF-8 byte length of those chars
						// re-encoded. Example: header chars 0 and 12 take one byte each, so the
						// body starts at offset 2 with length 12. A 14-byte first read then holds
						// the whole body and stops the loop.
						char[] headerInfo = new char[2];
						//为了Short转换，防止取到乱码byte,进行一次中间转换，取到正确的header信息
						String headerString = new String (buffer, "utf-8");
						headerInfo[0] = headerString.charAt (0);
						headerInfo[1] = headerString.charAt (1);
						headerString = new String (headerInfo);
						byte[] headerbytes = headerString.getBytes ("utf-8");
						int headerlength = headerbytes.length;
						msglength = NetworkUtils.decodeLength (headerInfo);
						//为了防止byte[]转换时中文识别唯原来的两倍字节,减去无关字符
						arrayOutputStream.write (buffer, headerlength, len
								- headerlength);
						totalLength += len - headerlength;
						// Unlike the send side, msglength counts only the body bytes.
						if (msglength <= len - headerlength)
						{
							break;
						}
						else
						{
							hadheader = true;
							continue;
						}
					}
					totalLength += len;
					if (len != 256)
					{
						arrayOutputStream.write (buffer, 0, len);
					}
					else
					{
						arrayOutputStream.write (buffer);
					}
					// Later chunks add to totalLength. An exact match ends the read, and
					// overshooting throws; the throw is caught and the method returns null.
					if (totalLength == msglength)
					{
						break;
					}
					else if (totalLength > msglength)
					{
						throw new Exception ("package is too longer !!!");
					}

				}
				Logger.debug ("SocketUtil", "totalLength===" + totalLength);
				Logger.debug ("SocketUtil", "msglength===" + msglength);
				// A stream that ends before msglength bytes have arrived also leads to null.
				if (totalLength < msglength)
				{
					throw new Exception ("package is too shorter !!!");
				}
				String string = arrayOutputStream.toString ("utf-8");
				Logger.info ("SocketUtil", "recStr = " + string);
				arrayOutputStream.close ();
				return string;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		finally
		{
			if (socket != null)
			{
				try
				{
					socket.close ();
				}
				catch (IOException e)
				{
					e.printStackTrace ();
				}
			}
		}
		// Null is returned when no socket could be opened or when any step failed.
		return null;
	}

	public static Bitmap downloadBitmap (String Url)
	{
		Bitmap bmp = null;
		try
		{
			URL url = new URL (Url);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection ();
			// Only the connect timeout is set. The method returns null when the stream cannot be
			// decoded or an exception occurs.
			conn.setConnectTimeout (30000);
			bmp = BitmapFactory.decodeStream (conn.getInputStream ());

			conn.disconnect ();
			return bmp;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return bmp;
	}

	// 不声明受检异常，原样抛出
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
	{
		// The cast to T is unchecked, so the checked exception is thrown as it is without being
		// declared. The method never returns normally; the RuntimeException return type only lets
		// callers write throw rethrow(e).
		throw (T) thrown;
	}
}
