/*
 * Performs blocking GET and POST requests through URLConnection and returns the whole response
 * body as one string, with its line breaks dropped. The cancelled flag is reset at the start of
 * each request and checked before each line is read. Another thread can call setCancelled(true) to
 * stop the reading between lines. When a request ends cancelled or with an empty body, both
 * methods return a fixed JSON error text with success "-1" instead.
 */
package com.torretro.dazhongwl.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequest
{
	/**
	 * Shared by both request methods and reset by each call, so one instance should carry only one
	 * request at a time.
	 */
	private boolean cancelled = false;
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}
	
    public  String sendGet(String url, String param)
    {
    	// Clearing the flag here stops an earlier cancellation from aborting this request. It also
    	// means a setCancelled(true) made before the call has no effect.
    	this.setCancelled(false);
        String result = "";
        BufferedReader br = null;
        try 
        {
            URLConnection connection = new URL(url + (param == null ? "" : ("?" + param))).openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            connection.connect();
            br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // readLine strips line terminators, so the lines are joined with no separator.
            // Cancellation is checked only between lines, so a read that is already blocking is
            // not interrupted.
            while (!isCancelled())
            {
                line = br.readLine();
                if (line == null) 
                {
                    break;
                }
                result += line;
            }
        } 
        catch (MalformedURLException e)
        {
            System.out.println("发送GET请求出现异常！" + e);
            e.printStackTrace();
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally 
        {
            if (br != null)
            {
                try 
                {
                    br.close();
                } 
                catch (Exception e) 
                {
                	e.printStackTrace();
                }
            }
        }
        
        // Cancellation overrides any partial body. The empty-result check also covers every caught
        // exception, because result stays "" in that case.
        if (isCancelled()) 
        {
			result = "{\"success\":\"-1\",\"msg\":\"服务器连接错误\"}";
		}
        if (TextUtils.isEmpty(result)) 
		{
			result = "{\"success\":\"-1\",\"msg\":\"服务器连接错误\"}";
		}

        return result;
    }
    
    //发送请求
  	public String sendPost(String url, JSONObject param) 
  	{
  		PrintWriter out = null;
  		BufferedReader br = null;
  		// Resets the shared flag for this request, the same way sendGet does.
  		cancelled=false;
  		String result = "";
  		try 
  		{
  			// 打开和URL之间的连接
  			URLConnection conn = new URL(url).openConnection();
  			// 设置通用的请求属性
  			conn.addRequestProperty("Content-type", "application/json");
  			conn.setRequestProperty("accept", "*/*");
  			conn.setRequestProperty("connection", "Keep-Alive");
  			conn.setRequestProperty("user-agent",
  					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
  			// Only the connect timeout is set here (10,000 ms). No read timeout is set in this
  			// method.
  			conn.setConnectTimeout(10000);
  			// setDoOutput(true) is needed to get the output stream, and for HTTP it makes the
  			// request a POST.
  			conn.setDoOutput(true);
  			// The JSONObject is printed through its toString as JSON text, encoded with the
  			// platform default charset of PrintWriter.
  			conn.setDoInput(true);
  			// 获取URLConnection对象对应的输出流
  			out = new PrintWriter(conn.getOutputStream());
  			// 发送请求参数
  			out.print(param);
  			// flush输出流的缓冲
  			out.flush();
  			// 定义BufferedReader输入流来读取URL的响应
  			br = new BufferedReader(new InputStreamReader(
  					conn.getInputStream()));
  			String line;
  			// Same line-by-line reading as in sendGet: no separators between lines, and the cancel
  			// check runs before each read.
  			while (!isCancelled()) 
  			{
  				line = br.readLine();
  				if (line == null) 
  				{
  					break;
  				}
  				result += line;
  			}
  	    } 
  		catch (MalformedURLException e)
  		{
            System.out.println("发送POST请求出现异常！" + e);
            e.printStackTrace();
        } 
  		catch (IOException e)
  		{
  			e.printStackTrace();
  		} 
  		finally 
  		{
  			try 
  			{
  				if (out != null) {
  					out.close();
  				}
  				if (br != null) 
  				{
  					br.close();
  				}
  			} 
  			catch (IOException ie) 
  			{
  				ie.printStackTrace();
  			}
  		}
  		
        // Cancellation replaces any partial body, and an empty result covers a caught IOException
        // or an empty reply.
        if (isCancelled()) 
        {
			result = "{\"success\":\"-1\",\"msg\":\"服务器连接错误\"}";
		}
        if (TextUtils.isEmpty(result)) 
		{
			result = "{\"success\":\"-1\",\"msg\":\"服务器连接错误\"}";
		}

  		return result;
  	}
}
