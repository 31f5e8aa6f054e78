/*
 * Builds signed ticket requests and checks the signature on ticket responses. Each ticket computes
 * cert = md5(APP_KEY + TICKET_SECRET + uid), leaving uid out when it is empty. toJson wraps the
 * parameters with the platform and SDK version, signs md5(cert + that JSON), and returns uid,
 * app_key, ticket_sign and ticket_sdata as one JSON string. sendTicket sends that string from a
 * background thread as the "ticket" parameter, recomputes the response signature from the raw
 * ticket_sdata text, code and msg, and replaces code and msg with -1 and a failure message on
 * mismatch before passing the ticket to the listener.
 */
package com.zaldano;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket接口签名算法的一个简单实现。
 */
public class TalsaRenTicket {
    /**
     * Derived value that is recomputed by the constructor and by setUid. It keys both the request
     * signature and the response check.
     */
    private String cert;
    
    private static final String TAG = "TalsaRenTicket";
    
    private Bundle params;
    private int code;
    private String message;
    private String sData;
    private String sign;
    
    /**
     * Starts empty, so a ticket whose uid is never set gets a cert without a uid.
     */
    private String uid = "";
    
    /**应用的登录KEY */
    private static final String APP_KEY = "LEMON";
    
    /**
     * 构造器
     * 
     */
    public TalsaRenTicket() {
        generateCert();
    }
    
    public void setUid(String uid) {
        this.uid = uid;
        // Recomputes cert so that requests and response checks made after this call include the
        // new uid.
        generateCert();
    }
    
    /*
     * 设置跨服请求的参数
     */
    public void setParams(Bundle params) {
        this.params = params;
    }

    /**
     * 设置应用请求的错误编码, 若成功则为0
     */
    public void setCode(int code) {
        this.code = code;
    }
    
    /**
     * 取得应用请求的错误编码, 若成功则为0
     * 
     * @return int 应用请求的错误代码
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置应用请求的错误消息
     */
    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * 取得应用请求的错误消息
     * 
     * @return String 应用请求的错误消息
     */
    public String getMessage() {
        return message;
    }
    
    /**
     * 设置跨服请求加密的数据
     */
    public void setSData(String sData) {
        this.sData = sData;
    }
    
    /**
     * 取得跨服请求加密的数据
     * 
     * @return String 加密的应用数据
     */
    public String getSData() {
        return sData;
    }
    
    /**
     * 设置跨服请求加密的数字签名
     */
    public void setSign(String sign) {
        this.sign = sign;
    }
    
    /**
     * 取得跨服请求加密的数字签名
     * 
     * @return String 加密的数字签名
     */
    public String getSign() {
        return sign;
    }
    
    /**
     * 计算Ticket请求中的cert参数（KEY + 密钥 + 用户UID）
     */
    private void generateCert() {
        // 应用的登录密钥来自设置 SDK_TICKET_SECRET
        String md5Source = APP_KEY + TalsaRen.TICKET_SECRET;
        
        // A null or empty uid is left out; for example, uid "42" gives md5(APP_KEY + secret +
        // "42").
        if(uid != null && !uid.equals("")) {
            md5Source += uid;
        }
        
        cert = TalsaRenUtil.md5(md5Source);
        Log.i(TAG, "generateCert");
    }
    
    /**
     * Copies each Bundle entry into a data object, skipping any key that fails to convert; null
     * params give an empty data object. Result shape:
     * {"data":{...},"plat":"android","sdk_version":"Android1.1.9"}.
     */
    private JSONObject paramToJsonData(Bundle params) {
        JSONObject dataObj = new JSONObject();
        
        if(params != null) {
            Set<String> keys = params.keySet();
            
            for (String key : keys) {
                try {
                    
                    dataObj.put(key, params.get(key));
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } 
        
        JSONObject sDataObj = new JSONObject();
		try {
			sDataObj.put("data", dataObj);
            // 客户端类型
			sDataObj.put("plat", "android");
            // 客户端sdk版本
			sDataObj.put("sdk_version", "Android1.1.9");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		Log.i(TAG, "bundleToJson: jsonData="
                + sDataObj.toString());
        return sDataObj;
        
    }
    
    private String toJson() {

        JSONObject jsonObject = new JSONObject();
        
        JSONObject jsonData = paramToJsonData(params);
        
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("app_key", APP_KEY);
            // md5(cert+data)
            jsonObject.put("ticket_sign", TalsaRenUtil.md5(cert + jsonData.toString()));
            Log.i(TAG, "md5 sign: " + jsonData.toString());
            jsonObject.put("ticket_sdata", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "jsonObject.toString="
                + jsonObject.toString());
        return jsonObject.toString();
    }
    
    /**
     * 应答的内容：{"ticket": {code, msg, ticket_sdata, ticket_sign}}，供TalsaRenResponseRsa解析
     */
    @Override
    public String toString() {
        // Produces the shape described above from the stored fields, or "" if serialization fails.
        JSONObject jsonTicket = new JSONObject();
        try {
            jsonTicket.put("code", code);
            jsonTicket.put("msg", message);
            jsonTicket.put("ticket_sdata", sData);
            jsonTicket.put("ticket_sign", sign);
            return new JSONObject().put("ticket", jsonTicket).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    
    // 从原始响应文本中截取ticket_sdata的原样内容，用于验证签名
    private static String extractTicketSdata(String jsonText) {
        final String marker1 = "\"ticket_sdata\":";
        final String marker2 = ",\"ticket_sign\":";
        // Example: the text
        // {"ticket":{"code":0,"msg":"ok","ticket_sdata":{"a":1},"ticket_sign":"s"}} yields
        // {"a":1}. The raw text must have no space after the colon and must have ticket_sign
        // directly after ticket_sdata.
        int left = jsonText.indexOf(marker1)+marker1.length();
        int right = jsonText.indexOf(marker2);
        
        final String sdata = jsonText.substring(left, right);
        
        Log.i(TAG, "extractTicketSdata:"
                + sdata);
        
        return sdata;
    }
    
    /**
     * 发送Ticket请求
     * 
     * @param requestUrl 请求的url
     * @param parameters 请求的参数
     * @param httpMethod http方法，get或post
     * @param requestListener Ticket请求监听器
     */
    public static void sendTicket(final String requestUrl, final Bundle parameters,
            final String httpMethod, final TalsaRen.ITicketRequestListener requestListener) {
        // An empty URL returns without any listener callback.
        if(requestUrl.equals("")) {
            TalsaRenUtil.logd(TAG, "Async request url is empty.");
            return;
        }
        
        new Thread() {
            @Override
            public void run() {
                try {
                    // A new ticket per request keeps cert tied to this request's uid. The uid also
                    // stays in the parameters, so it appears in data as well.
                    TalsaRenTicket ticket = new TalsaRenTicket(); 

                    if(parameters != null) {
                        String uid = parameters.getString("uid");

                        // 管理Ticket cert中的uid
                        if(uid != null && !uid.equals("")) {
                            ticket.setUid(uid);
                        }
                    }
                    
                    ticket.setParams(parameters);

                    Bundle params = new Bundle();

                    // ticket 跨服请求参数串流
                    final String ticket_json = ticket.toJson();
                    
                    params.putString("ticket", ticket_json);

                    // openUrl's failures surface through the typed catch clauses below.
                    String response = TalsaRenUtil.openUrl(requestUrl, httpMethod, params, "");
                    
                    Log.i(TAG, "sendTicket Response:" + response);
                    JSONObject jsonObject = new JSONObject(response);

                    // A missing ticket object or field throws JSONException, which is reported
                    // through onJSONException.
                    JSONObject jsonObjectTicket = jsonObject.getJSONObject("ticket");

                    int code = jsonObjectTicket.getInt("code");
                    String msg = jsonObjectTicket.getString("msg");
                    final String ticket_sdata = jsonObjectTicket.getString("ticket_sdata");
                    final String ticket_sign = jsonObjectTicket.getString("ticket_sign");
                    
                    // 签名 = md5(cert + ticket_sdata原文 + code + msg)
                    String ticketSdata = extractTicketSdata(response);
                    // The int code is concatenated as decimal text; for example, code 0 and msg
                    // "ok" sign cert + {"a":1} + "0ok".
                    String mySign = TalsaRenUtil.md5(ticket.cert + ticketSdata + code + msg);
                    Log.i(TAG, "服务器 md5Source：" + ticketSdata + code + msg);
                    Log.i(TAG, "服务器sign：" + ticket_sign);
                    Log.i(TAG, "客户端sign：" + mySign);
                    // 将接口返回的sign与客户端生成的sign对比
                    if(ticket_sign.equals(mySign))
                    {
                        Log.i(TAG, "验证签名成功");
                    }
                    else{
                    	// code改为-1，msg改为提示信息“验证签名失败”
                        code = -1;
                        msg = "验证签名失败";
                        
                        Log.i(TAG, "验证签名失败");
                    }
                    
                    ticket.setCode(code);
                    ticket.setMessage(msg);
                    // The server's sdata and sign are stored even when verification failed.
                    ticket.setSData(ticket_sdata);
                    ticket.setSign(ticket_sign);

                    requestListener.onComplete(ticket);
                } catch (FileNotFoundException e) {
                    TalsaRenUtil.logd(TAG, "onFileNotFoundException:" + e.getMessage());
                    requestListener.onFileNotFoundException(e);
                } catch (MalformedURLException e) {
                    TalsaRenUtil.logd(TAG, "MalformedURLException:" + e.getMessage());
                    requestListener.onMalformedURLException(e);
                } catch (IOException e) {
                    TalsaRenUtil.logd(TAG, "IOException:" + e.getMessage());
                    requestListener.onIOException(e);
                }  catch (JSONException e) {
                    TalsaRenUtil.logd(TAG, "JSONException:" + e.getMessage());
                    requestListener.onJSONException(e);
                }
            }
        }.start();
    }  

}
