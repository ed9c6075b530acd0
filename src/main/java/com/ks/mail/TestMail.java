/*
 * Sends test mail through JavaMail in two ways. The first goes through SimpleTextMail, with
 * server, sender and password given to its constructor. The second is done by hand with Session,
 * Transport.connect and sendMessage. parseAddress splits a comma-separated recipient list and
 * prints the error and returns null if parsing fails. createSimpleMail builds a one-recipient
 * message whose body is set as UTF-8 HTML.
 */
package com.ks.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class TestMail {

	public static void main(String[] args) throws Exception {
        String recipient="user1@corp.example,user2@mail.example";
        // The parsed array is discarded, so a bad address here only prints a stack trace and the
        // rest of main still runs.
        parseAddress(recipient);
        
        SimpleTextMail textMail=new SimpleTextMail("mail.corp.example","sender@corp.example","YOUR_PASSWORD");
		String[] toAddr=new String[]{"user1@corp.example","user3@corp.example"};
		String subject="实时数据采集和用电量统计异常";
		String content="F102 工厂： \r\n";
		content+="1、当前半小时内实时表没有数据，请确认通信日志。 \r\n 2、前一小时用电量没有数据或用电量为0。";
		textMail.setTomail(toAddr, subject, content);
		textMail.send();
		
		// 创建会话
		Properties prop = new Properties();
		// 邮件服务器
		prop.setProperty("mail.host", "smtp.163.com");
		// 传送协议
		prop.setProperty("mail.transport.protocol", "smtp");
		// 是否授权
		prop.setProperty("mail.smtp.auth", "true");
		//使用JavaMail发送邮件的5个步骤
		//1、创建session
		Session session=Session.getInstance(prop);
		//2、通过session得到transport对象
		Transport ts=session.getTransport();
		//3、使用邮箱的用户名和密码连上邮件服务器，发送邮件时，发件人需要提交邮箱的用户名和密码给smtp服务器，用户名和密码都通过验证之后才能够正常发送邮件给收件人。
		ts.connect("smtp.163.com", "smtpuser", "YOUR_PASSWORD");
		//4、创建邮件
		Message message=createSimpleMail(session);
		//5、发送邮件
		ts.sendMessage(message, message.getAllRecipients());
		ts.close();
	}
	
	public static InternetAddress[] parseAddress(String addressStr) {  
        InternetAddress[] address;  
        try {  
        	// The true flag turns on strict parsing, so a syntax error in any entry throws
        	// AddressException.
        	address = InternetAddress.parse(addressStr,true);
            return address;  
        } catch (AddressException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }
	
	
	 /**
     * @Method: createSimpleMail
     * 创建一封只包含文本的简单邮件
     * 
     * @param session 和服务器交互的会话
     */
	public static MimeMessage createSimpleMail(Session session) throws Exception{
		//创建邮件对象
		MimeMessage message=new MimeMessage(session);
		//指明邮件的发件人
		message.setFrom(new InternetAddress("smtpuser@163.com"));
		//指明邮件的收件人
		message.setRecipient(Message.RecipientType.TO, new InternetAddress("user1@corp.example"));
		//邮件的标题
		message.setSubject("只包含文本的简单邮件");
		//邮件的文本内容
		message.setContent("你好啊！","text/html;charset=UTF-8");
		//返回创建好的邮件对象
		return message;
	}
	
	
}
