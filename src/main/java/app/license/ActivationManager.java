/*
 * Runs a per-computer activation and expiry check for a Windows desktop application, and builds
 * the Swing screens that take a user through invoice entry, license acceptance, activation code
 * entry and renewal. The constructor sets the starting status. A host name that fits one of
 * several fixed names or patterns counts as licensed at once. Otherwise two C: drive serial probes
 * are read and masked, and one of them becomes the hardware identity. The show methods fill a
 * caller-supplied panel and attach one shared listener to every button; handleAction maps a
 * clicked component to the next screen and returns a state number. checkLicense turns the status
 * into an expiry time and warnings, and values persist in the registry through Bounds and in user
 * Preferences.
 */
package app.license;

import app.gui.LoadScreenHelper;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import app.hardware.CheckBoxFactory;
import app.design.MainPanel;
import geom.FontFactory;
import geom.Sizes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class ActivationManager {
	private boolean hasLicense = false; // primary difference between allow use vs. immediate exit when expired
	/**
	 * The two hardware probes are built with index 0 and 1. The constructor fills the first from
	 * the script serial and the second from the vol command, masks them with keyMaskB and keyMaskA
	 * respectively, and keeps one of them in hardware.
	 */
	private LicenseCheck wmiSerialProbe = new LicenseCheck(this, 0);
	private LicenseCheck volumeSerialProbe = new LicenseCheck(this, 1);
	/**
	 * Stays null when a host-name rule matched, because the probes are then never read.
	 */
	LicenseCheck hardware= null;
	/**
	 * Set only by the host matching helpers. Non-null means the computer was licensed by name, and
	 * checkLicense then uses the fixed cutoff instead of the key's time.
	 */
	private String licensedHost=null;
	private String supportEmail="support@vendor.example";
	private JButton exitButton= new JButton("Exit and restart when connected to the internet.");
	private JButton createEmailButton= new JButton("Create e-mail text to cut and paste at a later date.");
	private JButton invoiceReadyButton= new JButton("Invoice Id is ready.");
	private JCheckBox acceptBox= CheckBoxFactory.create("accept");
	private JCheckBox declineBox= CheckBoxFactory.create("decline");
	/**
	 * Counts the invalid activation codes allowed before handleAction returns 1 instead of showing
	 * a retry dialog. Starting at 3, the third bad code ends the retries.
	 */
	private int attemptsLeft=3;
	private JTextField invoiceField= new JTextField(30);
	private JTextField codeField= new JTextField(30);
	/**
	 * A wide field added under the activation code form in status 3 and set invisible right after
	 * being added.
	 */
	private JTextField hiddenField= new JTextField(120);
	private JButton codeReadyButton= new JButton("Activation code is ready.");
	private JButton skipRenewalButton= new JButton("Skip renewal at this time.");
	private String activationLines[]=new String[] {
		"In order to finish enabling "+LoadScreenHelper.appName+" on this computer, you must have",
		"received an e-mail from Sample Vendor that starts with an activation code.",
		"The e-mail should also mention the hardware identification code ", // extended with hardware id
		"Please copy the activation code and use a Ctrl-V press to paste it in the box below.",
		};
	private String renewalLines[]=new String[] {
		"If you have renewed the license for this computer or purchased a new one, you should have",
		"received an e-mail from Sample Vendor that starts with a renewal or activation code.",
		"The e-mail should also mention the hardware identification code ", // extended with hardware id
		"Please copy this code and use a Ctrl-V press to paste it in the box below.",
		};
	private String resendNotes[]=new String[] {
		"If for any reason you do not have an activation code for this computer",
		"you can resend a request for an activation code to Sample Vendor.",
		"If your default mail client is blocking the activation code request via Best Load, please email the information above directly to support@vendor.example",
		"Your Best Load purchase agreement limits the number of different computers on which it can be activated.",
		"Multiple requests for the same computer only count as one activation.",
		};
	private String renewalRequestLines[]=new String[] {
			"If you have purchased a renewal or purchased a new license for "+LoadScreenHelper.appName,
			"and not yet requested a renewal or activation code for this computer",
			"press the button below to send the appropriate e-mail to Sample Vendor.",
			"You may also use this button if you have lost track of an earlier e-mail that provided you with an activation or renewal code.",
			"A subsequent request for the same computer does not count as a new license use.",
			};
	private JButton resendButton= new JButton("Resend e-mail to get activation code.");
	private JButton invoiceNotApplyButton= new JButton("Press here if invoice code is not ");
	/**
	 * Both mask pairs are refilled by every constructor call from decodeKey with the same values
	 * each time. keyMaskB holds the same two values as keyMaskA in swapped order.
	 */
	private static final long keyMaskA[]= new long[] {0L,1L}; // replaced in the constructor
	private static final long keyMaskB[]= new long[] {0L,1L};
	/**
	 * Must stay in ascending character order, since readVolumeSerial looks characters up with
	 * Arrays.binarySearch. Only uppercase hex letters are listed, so lowercase ones in a serial
	 * are dropped.
	 */
	private static final char HEX_DIGITS[]= new char[] {
		'0','1','2','3','4','5','6','7',
		'8','9','A','B','C','D','E','F' };
	/**
	 * The letter for each 4-bit digit 0 to 15, used by encodeKey; decodeKey reverses it by
	 * subtracting 'A' from each character.
	 */
	private static final String HEX_LETTERS[]= new String[] {
			"A","B","C","D","E","F","G","H",
			"I","J","K","L","M","N","O","P" };
	private static final String months[]= new String[] {
			"January","Feburary","March","April","May","June","July","August",
			"September","October","November","December" };
	private String invoiceId=null;
	private String purchaseDate=null;
	/**
	 * Activation state read by showStatePanel and checkLicense. The branches treat 0 as not yet
	 * accepted, 1 licensed, 2 corrupted, 3 invoice registered, 4 expired, 5 non-expiring and 6
	 * deactivation request. The constructor sets it from a host match or from the chosen probe.
	 */
	int status=0;
	/**
	 * True when the remote enable file was reachable when the invoice screen was built. It picks
	 * the invoice button and decides which request screen follows acceptance.
	 */
	private boolean enabledRemotely=false;
	private JPanel contentPanel=null;
	private ActionListener listener=null;
	private String notConnectedLines[]=new String[] {
			"This computer is not connected to the internet.",
			"In order to activate "+LoadScreenHelper.appName+" on this computer, it will be necessary to send and e-mail to Sample Vendor.",
			"This process is simpiler if the computer is on line.",
		};	
	private String invoiceLines[]=new String[] {
			"After you purchased "+LoadScreenHelper.appName+" you should have an e-mail that ",
			"includes an invoice ID for the transaction.",
			"Please enter this invoice ID in the box below.",
		};
	private String offlineKeyLines[]=new String[] {	
			"In order to prepare a key to activate "+LoadScreenHelper.appName+" on this!! computer",
			"some technical information needs to be sent to Sample Vendor.",
			"After the information has been sent, you should receive a reply",
			"with an activation code for this computer.",
		};
	private String saveFileLines[]=new String[] {	
			"The lines above need to be sent to Sample Vendor to prepare a key",
			"that will unlock "+LoadScreenHelper.appName+" on this computer.",
			"The button below will allow you to save these lines to a file.",
			"You can then place the file information in an e-mail that will be sent",
			"on a computer with internet access.",
		};
	private JButton saveFileButton= new JButton("Press to create a file for inclusion in an e-mail.");
	private JButton sendEmailButton= new JButton("Send e-mail that contains the information for this!! computer.");
	private JButton notThisComputerButton= new JButton("Press here if this is not the computer that you wish to activate.");
	private static final long[] secondaryKeys = new long[64]; // placeholder key values
	private static final long[] primaryKeys = new long[64]; // placeholder key values
	AppUtils primaryCipher;
	AppUtils secondaryCipher;
	/**
	 * Long.MAX_VALUE keeps isExpired false until checkLicense computes a real expiry.
	 */
	private long expiryTime=Long.MAX_VALUE;
	/**
	 * Static, and reassigned by the constructor, so registryPath and registryKey use the name set
	 * there once an instance exists.
	 */
	static String productName="BestPallet";
	static String registryPath="Software\\WhiteAndCompany\\"+productName;
	String registryKey = registryPath;
	/**
	 * Exact host names tried by matchExactHost in the constructor, compared case-sensitively
	 * against the original-case host name.
	 */
	private static final String knownHosts[] = new String[] {
		"COB-221176","COB-221183","COB-221189","COB-221182","COB-221171","COB-221169",
		"COB-221180","COB-221167","COB-221181","COB-221172","COB-221177","COB-221179",
		"COB-221186","COB-221185","COB-221173","COB-221170","COB- 21174","COB-221184",
		"COB-221175","COB-221168","COB-221187","COB-221178"};
	ArrayList activationList = new ArrayList();
	
	//=========================================================================================
	public ActivationManager() {
		// Fills the static masks before applyMasks uses them on the probes below.
		keyMaskA[0]=decodeKey("CIIENPIIF");
		keyMaskB[0]=decodeKey("GBELGCDAF");
		keyMaskB[1]=decodeKey("CIIENPIIF");
		keyMaskA[1]=decodeKey("GBELGCDAF");
		// Each cipher wraps one key table. secondaryCipher is the one saveKeyFlag uses to scramble
		// a flag before storing it.
		primaryCipher=new AppUtils(primaryKeys);
		secondaryCipher=new AppUtils(secondaryKeys);
	//=========================================================================================
		productName="VellaNo";
		registryPath= "Software\\WhiteAndCompany\\"+productName;
		registryKey=registryPath;
		try {
			// A failed lookup leaves licensedHost null, which skips the name rules and goes
			// straight to the hardware probes.
			licensedHost = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) { // shouldn't happen
			e.printStackTrace();
		}
		if(licensedHost!=null) {
			System.out.println("Computer name = "+licensedHost);
			// Exact rules compare against the original-case name, except one that uses the
			// lower-cased copy. Every pattern rule below uses the lower-cased copy.
			String HSName=licensedHost.toLowerCase();
			String hostName=licensedHost;
			// Cleared so that only a successful matcher, which sets it together with status 1,
			// leaves it non-null.
			licensedHost=null;
			//  populate licensedHost or leave it null
			for(int i=0;i<knownHosts.length;i++) {
				// Every entry is tried even after a match; a later match just sets the same fields
				// again.
				matchExactHost(knownHosts[i],hostName);
			}
			matchExactHost("gol-1320-pf",HSName);
			matchExactHost("PKGPKG143-OFFICE",hostName);
			matchExactHost("SoP168-01-PC",hostName);
			matchExactHost("SoP-HP-01",hostName);
			matchExactHost("PAC100-PT-24",hostName);
			matchExactHost("717alripk-C01",hostName);
			matchExactHost("717kddipk-C01",hostName);
			matchExactHost("GLE-1200-PF",hostName);
			// The pattern rules run only when no exact name matched.
			if(licensedHost==null) {
				matchLabHost("northlab",HSName);
				matchLabHost("cnrmicrolab",HSName);
				matchLabHost("cnremicrolab",HSName);
				matchLabHost("cearsclient",HSName);
				matchLabHost("cearslab",HSName);
				matchLabHost("geoglab",HSName);
				matchLabHost("optlabaio",HSName);
				// Arguments after the first are the highest accepted number, the digit count and
				// the prefix. With digit count 2 and limit 10, the prefix plus "07" is accepted as
				// 7, while the prefix plus "7" fails the length test.
				matchNumberedHost(1,10,2,"entrylab",HSName);
				matchNumberedHost(1,30,2,"gle-1200-",HSName);
				// Any number of digits may follow these prefixes, as long as the value is 1 to the
				// limit. On a match only the numeric tail is stored as licensedHost.
				matchPrefixedHost(1,26,"pac121-pc-",HSName);
				matchPrefixedHost(1,20,"vdi-pkg-",HSName);
				matchNumberedHost(1,6,1,"aa128-0",HSName);
				if(licensedHost==null) {
					// check for lab name patterns inside the campus domain
					String mark=stripSuffix(HSName,".campus.customer.example");
					if(mark.endsWith("-labs")) {
						mark=stripSuffix(mark,"-labs");
						matchNumberedHost(1,7,2,"tc-113-",mark);
						matchExactHost("tc-113-is",mark);
					}
				}
			}
		}
		if( licensedHost==null ) {
			// read and decode hardware id from the volume serial number
			readVolumeSerial(volumeSerialProbe);
			volumeSerialProbe.applyMasks(keyMaskA);
			// read and decode the alternate hardware id
			readWmiSerial(wmiSerialProbe);
			wmiSerialProbe.applyMasks(keyMaskB);
			
			// keep the first probe unless the serials differ and the second one is preferable
			LicenseCheck chosen=wmiSerialProbe;
			if(wmiSerialProbe.serial!=volumeSerialProbe.serial) {
				if(0L<=wmiSerialProbe.remaining && 0L<=volumeSerialProbe.remaining) {
					if(wmiSerialProbe.remaining<volumeSerialProbe.remaining) chosen=volumeSerialProbe;
				}
				else if(0L<=volumeSerialProbe.remaining) chosen=volumeSerialProbe;
				else if(wmiSerialProbe.status!=1 && volumeSerialProbe.readOk) chosen=volumeSerialProbe;
			}
			hardware=chosen;
			// The status comes from the chosen probe, since this branch runs only when no host
			// rule matched.
			status=hardware.status;
			System.out.println("hardware id "+hardware.hardwareId);
		}
	}
	//=========================================================================================
	private static void readWmiSerial(LicenseCheck probe) {
		// reads the serial number of the C: drive through a VBScript run by cscript
		try {
		    // The script goes to a temporary file marked for deletion at JVM exit, because cscript
		    // runs a script from a file path.
		    File file= File.createTempFile("hdid",".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            fw.write("Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
                    +"Set colDrives = objFSO.Drives\n"
                    +"Set objDrive = colDrives.item(\"C\")\n"
                    +"Wscript.Echo objDrive.SerialNumber");
            fw.close();
            Process process = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
            BufferedReader output = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            // Each output line must be an optional leading minus followed only by digits. "-1234"
            // passes, while a bare "-" fails because no character is checked and yes stays false.
            while ((line = output.readLine()) != null) {
            	boolean ok = line.length()>0;
            	boolean yes = false;
            	int index;
            	if(ok) {
            		index=0;
            		if(line.startsWith("-"))index++; // minus sign allowed on first character 
            		for(;ok && index<line.length();index++) {
            			ok= Character.isDigit(line.charAt(index));
           				yes=true;
                	}
            		if(ok && yes) {
            			// got a serial number
            			probe.readOk=true;
            			long seed= Long.parseLong(line);
            			// Among several numeric lines, the one with the larger magnitude is kept,
            			// so "-900" replaces an earlier "12". A digit run too long for a long
            			// makes parseLong throw, which ends the loop through the catch.
            			if(Math.abs(probe.serial)<Math.abs(seed)) {
            				probe.serial=seed;
            			}
            		}
            	}
            }
            output.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	//=========================================================================================
	private static void readVolumeSerial(LicenseCheck probe) {
		String serialNumber=null;  //setup call to display serial number of C: drive
		try {
			Character disk= Character.valueOf('C');
			// Runs vol for drive C: and keeps the last space-separated token of the last line that
			// mentions a serial number.
			Process p = Runtime.getRuntime().exec("cmd /c vol "+disk+":");
			BufferedReader input = new BufferedReader
					(new InputStreamReader(p.getInputStream()));
			String l;
			while((l=input.readLine())!=null) {
				if(l.toLowerCase().contains("serial number")) {
					String [] split= l.split(" ");
					serialNumber=split[split.length-1];
				}
			}
			input.close();
			probe.readOk=serialNumber!=null;
			if(probe.readOk) {
				// Keeps only characters found in HEX_DIGITS, so the dash between the halves is
				// removed: "1A2B-3C4D" becomes "1A2B3C4D".
				String decoded="";
				for(int i=0;i<serialNumber.length();i++) {
					Character thisDigit=serialNumber.charAt(i);
					if(Arrays.binarySearch(HEX_DIGITS,thisDigit)>=0) {
						decoded+=thisDigit;
					}
				}
				probe.readOk= decoded.length()>0;
				// An empty cleaned string leaves readOk false. Otherwise the hex value is cast to
				// int, so a value with the top bit set turns negative: "80000001" is stored as
				// -2147483647.
				if(probe.readOk) {
					// truncated to an integer read from the cleaned hex digits
					probe.serial=(int)Long.parseLong(decoded,16);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * XORs the flag with the same constant used for deactivation keys and passes it through
	 * secondaryCipher. The encoded result is stored as a user Preferences key name with an empty
	 * value, so the information lives in the key name itself.
	 */
	public final void saveKeyFlag(long flag) {
		long vn=secondaryCipher.apply(flag^0x6550f07d78c7bd66L);
		Preferences.userRoot().put(encodeToken(vn), "");
	}
	private static String stripSuffix(String name, String suffix) {
		// Removes the suffix at most once and only from the end; a name without it is returned
		// unchanged.
		if(name.endsWith(suffix))name=name.substring(0,name.length()-suffix.length());
		return name;
	}
	private void matchExactHost(String token,String test) {
		// Exact, case-sensitive equality. Callers choose the case by passing either the original
		// or the lower-cased host name.
		if(test.equals(token)) {
			status=1;
			licensedHost=test;
		}
	}
	private void matchNumberedHost(int start, int limit, int suffixLength, String prefix,
			String test) {
		int startLength=prefix.length();
		// The length must be exactly the prefix plus the digit count, so leading zeros are needed:
		// with digit count 2, "05" is accepted and "5" is not.
		if(startLength+suffixLength==test.length()) {
			if(test.startsWith(prefix)) {
				startLength=prefix.length();
				int number=0;
				boolean ok=true;
				for(int i=0;i<suffixLength;i++) {
					Character digit=test.charAt(startLength+i);
					if(Character.isDigit(digit)) {
						number=number*10+(digit-'0');
					}
					else {
						ok=false;
						// Setting the index to the digit count ends the loop at the first
						// non-digit.
						i=suffixLength;
					}
				}
				// The number must lie between 1 and the limit inclusive, so an all-zero suffix is
				// refused.
				if(ok=ok&(0<number&&number<=limit)) {
					status=1;
					licensedHost=test;
				}
			}
		}		
	}	
	private void matchPrefixedHost(int start, int limit, String prefix, String hostName) {
		int startLength=prefix.length();
		boolean accept=false;
		if(hostName.startsWith(prefix)) {
			// The tail after the prefix may be any length. An empty tail leaves number 0, which
			// the range test refuses.
			int tail=hostName.length()-startLength;
			accept=true;
			hostName=hostName.substring(startLength);
			tail=hostName.length();
			int number=0;
			for(int i=0;i<tail;i++) {
				Character digit=hostName.charAt(i);
				if(Character.isDigit(digit)) {
					number=number*10+(digit-'0');
				}
				else {
					accept=false;
					i=tail;
				}
			}
			// On success licensedHost receives only the numeric tail, for example "12" rather than
			// the full name.
			if(accept=accept&(0<number&&number<=limit)) {
				status=1;
				licensedHost=hostName;
			}
		}
	}
	private void matchLabHost(String start, String hostName) {
		if(hostName.startsWith(start)){
			int count=0;
			int chars=0;
			// The loop update advances chars even on the step that meets a non-digit. Tail "5a"
			// gives count 1 and chars 2, which fails both tests below; tail "5" gives 1 and 1 and
			// passes.
			for(int i=start.length();i<hostName.length();i++,chars++) {
				if(Character.isDigit(hostName.charAt(i))) {
					count++;
				}
				else {
					i=hostName.length();
				}
			}
			// accept more than one digit, or a tail made only of digits
			if(1<count||chars==count) {
				status=1;
				licensedHost=hostName;
			}
		}
	}
	/**
	 * Replaces everything in the panel with the renewal code form. The hardware id is appended to
	 * the third renewal line, and both buttons get the listener.
	 */
	public final void showRenewalPrompt(JPanel contentPanel, MainPanel listener) {
		this.contentPanel=contentPanel;
		this.listener=listener;
		contentPanel.removeAll();
		Box box;
		(box = Box.createVerticalBox()).setBackground(Color.WHITE);
		box.add(Box.createVerticalGlue());
		renewalLines[2]+=hardware.hardwareId+".";
		addLines(renewalLines, box);
		box.add(fieldRow(80, codeField));
		codeReadyButton.setText("Renewal code is ready");
		box.add(SpecificationPanels.wrap(codeReadyButton));
		codeReadyButton.addActionListener(listener);
		box.add(Box.createVerticalGlue());
		box.add(SpecificationPanels.wrap(skipRenewalButton));
		skipRenewalButton.addActionListener(listener);
		box.add(Box.createVerticalGlue());
		contentPanel.add(box,BorderLayout.CENTER);
	}
	//=========================================================================================
	// GENERATE THE OPENING OR RE-OPENING INTERFACE
	public final void showStatePanel(JPanel contentPanel, ActionListener listener) {
		this.contentPanel=contentPanel;
		this.listener=listener;
		switch(status) {
			case 0: // not yet accepted
				showInvoiceEntry();
				break;
			case 6: // deactivation request
				JPanel dialog= contentPanel;
				String title="Best Load De-activation";
				String targetEmail=supportEmail;
				String productName="Best Load";
				String hardwareCode= hardware.hardwareId;
				// The deactivation text carries the hardware id and the chosen serial XORed with a
				// fixed constant, the same scrambling saveKeyFlag applies before its cipher step.
				long key= hardware.serial^0x6550f07d78c7bd66L;
				String description="This is a request to deactivate "+productName+" on the computer with\n";
				description+="Hardware Identification: "+hardwareCode+", "+key+"\n";
				// A 3 by 3 grid with the request text in the centre cell and blank labels as
				// padding around it.
				JPanel holdMessage= new JPanel(new GridLayout(3,3));
				JTextArea request= new JTextArea(description);
				holdMessage.add(new JLabel(" "));
				holdMessage.add(new JLabel("Copy the text below"));
				holdMessage.add(new JLabel(" "));
				holdMessage.add(new JLabel(" "));
				holdMessage.add(request);
				holdMessage.add(new JLabel(" "));
				holdMessage.add(new JLabel(" "));
				holdMessage.add(new JLabel("and send it in an e-mail to support@vendor.example"));
				holdMessage.add(new JLabel(" "));
				dialog.add(holdMessage,BorderLayout.CENTER);
				// A MailSender is created with the same title and text as soon as this screen is
				// shown.
				new MailSender(targetEmail,title,description);
				break;
			case 3: // invoice registered -- reopen the activation code form
				Box box;
				(box = Box.createVerticalBox()).setBackground(Color.WHITE);
				box.add(Box.createVerticalGlue());
				// The hardware id is appended to the third line of the activation text.
				activationLines[2] += hardware.hardwareId+".";
				addLines(activationLines, box);
				box.add(fieldRow(80, codeField));
				box.add(SpecificationPanels.wrap(codeReadyButton));
				codeReadyButton.addActionListener(this.listener);
				box.add(fieldRow(120, hiddenField));
				hiddenField.setVisible(false);
				box.add(Box.createVerticalGlue());
				addLines(resendNotes, box);
				box.add(new JLabel(" "));
				// The button texts include the invoice id entered or reloaded earlier; if it was
				// never set, the text reads null.
				resendButton.setText("Resend e-mail to get activation code for invoice ID "+invoiceId);
				box.add(SpecificationPanels.wrap(resendButton));
				resendButton.addActionListener(this.listener);
				box.add(new JLabel(" "));
				invoiceNotApplyButton.setText("Press here if the "+invoiceId+" invoice ID does not apply to this computer.");
				invoiceNotApplyButton.addActionListener(this.listener);		
				box.add(SpecificationPanels.wrap(invoiceNotApplyButton));
				box.add(Box.createVerticalGlue());
				this.contentPanel.add(box,BorderLayout.CENTER);
				break;
			case 4: // out of date
			{
				// With a key-based license, the expired screen offers a renewal form. Otherwise
				// only a message dialog is shown and the panel is left as it was.
				if(hasLicense) {
					Box diagBox;
					(diagBox = Box.createVerticalBox()).setBackground(Color.WHITE);
					diagBox.add(Box.createVerticalGlue());
					JLabel infoMessage;
					(infoMessage = new JLabel("The "+LoadScreenHelper.appName+" license for this computer has expired.")).setFont(FontFactory.create("DIALOG",0,15));
					diagBox.add(SpecificationPanels.wrapLabel(infoMessage));
					diagBox.add(Box.createVerticalGlue());
					renewalLines[2] += hardware.hardwareId+".";
					addLines(renewalLines, diagBox);
					diagBox.add(fieldRow(80, codeField));
					codeReadyButton.setText("Renewal code is ready.");
					diagBox.add(SpecificationPanels.wrap(codeReadyButton));
					codeReadyButton.addActionListener(this.listener);
					diagBox.add(Box.createVerticalGlue());
					addLines(renewalRequestLines, diagBox);
					diagBox.add(new JLabel(" "));
					resendButton.setText("Send e-mail to get renewal code for invoice ID "+invoiceId);
					diagBox.add(SpecificationPanels.wrap(resendButton));
					resendButton.addActionListener(this.listener);
					diagBox.add(new JLabel(" "));
					diagBox.add(Box.createVerticalGlue());
					this.contentPanel.add(diagBox,BorderLayout.CENTER);
				} else {
					String format="This version of "+LoadScreenHelper.appName+" has expired.\n";
					format+="Please contact Sample Vendor at ";
					format+=supportEmail+" to get a new version at no cost.";
					JOptionPane.showMessageDialog(null,format);
				}
				break;
			}
			default:
				break;
		}
	}
	//-----
	private static Box fieldRow(int width, JTextField field) {
		Box row;
		(row=Box.createHorizontalBox()).setBackground(Color.WHITE);
		row.setMaximumSize(Sizes.of(width*10, 20));
		row.add(field);
		return SpecificationPanels.wrap(row);
	}
	/**
	 * Adds one wrapped label per string, in array order.
	 */
	private static void addLines(String[] lines, Box box) {
		for(int i=0;i<lines.length;i++) {
			box.add(SpecificationPanels.wrap(new JLabel(lines[i])));
		}
	}
	/**
	 * Probes the remote enable file to choose the flow. When it is unreachable, the not-connected
	 * text and exit button are added and the e-mail text button replaces the invoice button. The
	 * invoice text, field and chosen button follow in both cases.
	 */
	private void showInvoiceEntry() {
		String invoiceAddress="http://www.vendor.example/keys/enable.txt";
		this.enabledRemotely= AppUtils.isUrlReachable(invoiceAddress);
		Box box=null;
		(box=Box.createVerticalBox()).setBackground(Color.WHITE);
		box.add(Box.createVerticalGlue());
		JButton invoiced;
		if (!enabledRemotely) {
			addLines(notConnectedLines, box);
			// Need to exit and restart :-)
			box.add(SpecificationPanels.wrap(exitButton));
			exitButton.addActionListener(listener);
			box.add(Box.createVerticalGlue());
			invoiced=createEmailButton;
		}
		else {
			invoiced=invoiceReadyButton;
		}				
		addLines(invoiceLines, box);
		box.add(fieldRow(40, invoiceField));
		box.add(SpecificationPanels.wrap(invoiced));
		invoiced.addActionListener(listener);
		box.add(Box.createVerticalGlue());
		contentPanel.add(box,BorderLayout.CENTER);
	}
	/**
	 * The screen used after acceptance when the remote file was reachable: explanatory lines, the
	 * send-mail and not-this-computer buttons, then the code entry panel.
	 */
	private void showOfflineKeyPanel() {
		Box box;
		(box = Box.createVerticalBox()).setBackground(Color.WHITE);
		box.add(Box.createVerticalGlue());
		addLines(offlineKeyLines, box);
		box.add(Box.createVerticalGlue());
		sendEmailButton.addActionListener(listener);
		box.add(SpecificationPanels.wrap(sendEmailButton));
		box.add(Box.createVerticalGlue());
		notThisComputerButton.addActionListener(listener);
		box.add(SpecificationPanels.wrap(notThisComputerButton));
		box.add(Box.createVerticalGlue());
		box.add(buildCodeEntryPanel());
		box.add(Box.createVerticalGlue());
		contentPanel.add(box, BorderLayout.CENTER);
	}
	/**
	 * Four stacked rows: two centred labels naming the hardware id, the shared code field, and the
	 * code button, which is given the listener here as well.
	 */
	private JPanel buildCodeEntryPanel() {
		JPanel codeBox;
		(codeBox = new JPanel(new GridLayout(4,1))).setMaximumSize(Sizes.of(6000, 80));
		String prefix = "If you already have an activation code for the computer with hardware id ";
		codeBox.add(labelRow(prefix+hardware.hardwareId));
		codeBox.add(labelRow("You can insert it in the space below"));
		codeBox.add(codeField);
		codeReadyButton.addActionListener(listener);
		codeBox.add(codeReadyButton);
		return codeBox;
	}
	private static Box labelRow(String content) {
		Box row;
		(row=Box.createHorizontalBox()).add(Box.createHorizontalGlue());
		row.add(new JLabel(content));
		row.add(Box.createHorizontalGlue());
		return row;
	}
	/**
	 * Shows the request text plus the support address, one label per line, centred by glue on both
	 * sides.
	 */
	private Box buildSupportBox() {
		String message= buildRequestText();
		message+="please send to "+supportEmail;
		Box nameBox =Box.createVerticalBox();
		String lines[]= message.split("\n");
		for(int i=0;i<lines.length;i++) {
			JLabel line= new JLabel(lines[i]);
			nameBox.add(line);
		}
		Box entryBox= Box.createHorizontalBox();
		entryBox.add(Box.createHorizontalGlue());
		entryBox.add(nameBox);
		entryBox.add(Box.createHorizontalGlue());
		return entryBox;
	}
	/**
	 * Request text shared by the on-screen support box, the e-mail and the saved file.
	 * purchaseDate and invoiceId appear as "null" when unset.
	 */
	private String buildRequestText() {
		String message=	"This is a request for a Best Load activation code\n";
		      message+=	"initiated on "+purchaseDate+"\n";
		      message+= "in accordance with the license agreement at http://www.vendor.example/best-pallet/license-agreement.pdf\n";
		      message+= "Invoice ID: "+invoiceId+"\n";
		      message+= "Hardware Identification: "+hardware.hardwareId+"\n";
		return message;
	}
	/**
	 * Maps the clicked component to a step and returns a state number. 0 keeps the current screen
	 * after a warning, 2 means a valid code was stored, and 3 means the panel was rebuilt. Every
	 * other source returns 1, including the send-mail buttons, the decline box and unknown
	 * sources.
	 */
	public final int handleAction(Object source) {
		int nextState=1;
		if( source==invoiceReadyButton || source==createEmailButton) {
			String invoiceCode = invoiceField.getText().trim();
			// A blank or whitespace-only invoice id is refused with a dialog, and the screen stays
			// as it is.
			if(invoiceCode.length()==0) {
				JOptionPane.showMessageDialog(null,"An invoice ID is required.");
				nextState=0;
			}
			else {
				invoiceId=invoiceCode;
				// Only the button that was shown had the listener attached, so only that one is
				// detached, plus the exit button in the e-mail case.
				if(source==invoiceReadyButton) {
		     		invoiceReadyButton.removeActionListener(listener);
				}
				else {
		     		createEmailButton.removeActionListener(listener);
		     		exitButton.removeActionListener(listener);
				}
				contentPanel.removeAll();
				JLabel title= new JLabel("To enable "+LoadScreenHelper.appName+" please read the document below and accept its terms.",JLabel.CENTER);
				contentPanel.add(title,BorderLayout.NORTH);
				JPanel licencePanel= new JPanel(new BorderLayout());
				licencePanel.add(new LicensePanel(),BorderLayout.CENTER);
				JPanel bottomPanel= new JPanel();
				bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
				bottomPanel.add(Box.createHorizontalGlue());
				bottomPanel.add(Box.createHorizontalGlue());
				bottomPanel.add(Box.createHorizontalGlue());
				bottomPanel.add(declineBox);
				bottomPanel.add(Box.createHorizontalGlue());
				declineBox.addActionListener(listener);
				bottomPanel.add(acceptBox);
				bottomPanel.add(Box.createHorizontalGlue());
				bottomPanel.add(Box.createHorizontalGlue());
				bottomPanel.add(Box.createHorizontalGlue());
				acceptBox.addActionListener(listener);
				licencePanel.add(bottomPanel,BorderLayout.SOUTH);
				// The license text and the accept and decline boxes go into one scroll pane placed
				// in the centre of the panel.
				JScrollPane scrollPanel= PalletReportPanel.wrapInScrollPane(licencePanel);
				contentPanel.add(scrollPanel,BorderLayout.CENTER);
			nextState=3;
			} 
		}
		else if(source==codeReadyButton) {
			String code= codeField.getText().trim();
			if(code.length()==0) {
				JOptionPane.showMessageDialog(null,"An activation code is required.");
				nextState=0;
			}
			else {
				// Validity is decided by ActivationKey from the chosen hardware probe and the
				// trimmed code.
				ActivationKey candidate= new ActivationKey(this,hardware,code);
				if(candidate.isValid()) {
			     	codeReadyButton.removeActionListener(listener);
			     	resendButton.removeActionListener(listener);
					// record the accepted key and the time of activation
					ActivationManager owner=candidate.manager;
					// The purchase record is written only if no date is held yet, so the date of
					// an earlier request is kept.
					if(owner.purchaseDate==null) {
						owner.purchaseDate= (new Date()).toLocaleString();
						System.out.println("null accept "+owner.purchaseDate);
						writeRegistryValue(owner.registryKey,"purchaseCode", owner.invoiceId+"_"+owner.purchaseDate);
					}
					// Stores the accepted code under the probe's value name, and the current time
					// in milliseconds as expiration.
					writeRegistryValue(owner.registryKey, owner.hardware.valueName, candidate.code);
					writeRegistryValue(owner.registryKey,"expiration", ""+System.currentTimeMillis());
					nextState=2;
				}
				else {
					// Traced from 3 attempts: the first and second bad codes show a dialog and
					// return 0, and the third returns 1 without a dialog.
					attemptsLeft--;
					if(attemptsLeft==0) {  // something else fishy going on
						nextState=1;  // will stay flagged as being unactivated
					}
					else {
						JOptionPane.showMessageDialog(null,code+" is not a valid activation code for this computer which has hardware id "+hardware.hardwareId);
						nextState=0;
					}
				}
			}
		}
		else if(source==acceptBox) {
	     	declineBox.removeActionListener(listener);
			acceptBox.removeActionListener(listener);
			contentPanel.removeAll();
			// A reachable remote file leads to the send-mail screen. Otherwise the purchase record
			// is written now, and the request text is shown for saving to a file.
			if(enabledRemotely) {
				showOfflineKeyPanel();
			}
			else {
				// Issue request for activation code to be sent and not already available
				purchaseDate= (new Date()).toLocaleString();
				writeRegistryValue(registryKey,"purchaseCode", invoiceId+"_"+purchaseDate);
				Box box;
				(box = Box.createVerticalBox()).setBackground(Color.WHITE);
				box.add(Box.createVerticalGlue());
				box.add(Box.createVerticalGlue());
				box.add(Box.createVerticalGlue());
				box.add(buildSupportBox());
				box.add(Box.createVerticalGlue());
				addLines(saveFileLines, box);
				saveFileButton.addActionListener(listener);
				box.add(SpecificationPanels.wrap(saveFileButton));
				box.add(Box.createVerticalGlue());
				notThisComputerButton.addActionListener(listener);
				box.add(SpecificationPanels.wrap(notThisComputerButton));
				box.add(Box.createVerticalGlue());
				box.add(Box.createVerticalGlue());
				box.add(Box.createVerticalGlue());
				box.add(buildCodeEntryPanel());
				box.add(Box.createVerticalGlue());
				contentPanel.add(box,BorderLayout.CENTER);
			}
			nextState=3;
		}
		else if(source==resendButton || source==sendEmailButton) {
			// Every send overwrites the purchase record with the current date before the mail is
			// built, so the request carries that new date.
			purchaseDate= (new Date()).toLocaleString();
			writeRegistryValue(registryKey,"purchaseCode", invoiceId+"_"+purchaseDate);
			String title="Best Load Activation";
			String targetEmail=supportEmail;
			String description= buildRequestText();
			new MailSender(targetEmail, title, description);
		}
		else if(source==invoiceNotApplyButton) {
			contentPanel.removeAll();
			nextState=3;
			showInvoiceEntry();
		}
		else if(source==notThisComputerButton) {
			nextState=1;
		}
		else if(source==saveFileButton) {
			nextState=1;
			JFileChooser chooser= new JFileChooser(System.getProperty("user.home"));
			// Although this is an open dialog, the chosen file is created or overwritten with the
			// request text and support address. A cancelled dialog writes nothing, and an I/O
			// error is only printed.
			int decision= chooser.showOpenDialog(new JFrame());
			if(decision==JFileChooser.APPROVE_OPTION) {
				File requestFile= chooser.getSelectedFile();
				try {
					BufferedWriter bw=new BufferedWriter(new FileWriter(requestFile));
					bw.write(buildRequestText());
					bw.write("please send to "+supportEmail+"\n");
					bw.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return nextState;
	}
	//=========================================================================================
	public final boolean isActivated() {
		// Status 1 is set by a host-name match or by a probe that reported 1.
		return status==1;
	}
	//=========================================================================================
	public final boolean checkLicense() {
		boolean okay=false;
		// okay starts true for status 1 and is reset only when the time has already run out.
		if(status==1) { okay=true;
			if(this.licensedHost==null) {
				// Key-based licenses run one year, 31536000000 ms, past the activation value. A
				// result beyond the fixed cutoff is clamped to it, and only a result below the
				// cutoff sets hasLicense.
				expiryTime=hardware.activation.remainingTime;
				expiryTime+=31536000000L;
				if(expiryTime<1735072879174L) {
					hasLicense=true; // can use until expiry time rolls over
				}
				else {
					expiryTime = 1735072879174L;
				}
			}
			else {
				// Host-name licenses always end at the fixed cutoff.
				expiryTime = 1735072879174L;
			}
			long timeLeft= (expiryTime-System.currentTimeMillis());
			if(timeLeft<0) {
				// Past expiry moves to status 4. With a key-based license, the saved invoice is
				// reloaded so the renewal screen can show it.
				status=4;
				if(hasLicense) {
					loadSavedInvoice();
				}
				okay=false;
			}
			else if( timeLeft < 864000000L) { //less than 10 days to go
				// The second check runs only if the first showed nothing, which happens when less
				// than 2 hours are left. The 1-minute dialog needs both to show nothing, which
				// happens under 2 minutes. With 90 minutes left, the first call is silent and the
				// second shows 1 hour 30 minutes.
				if(showExpiryWarning("hour", "day", 3600000L, 86400000L, timeLeft)
						&& showExpiryWarning("minute", "hour", 60000L, 3600000L, timeLeft)) {
					String message;
					if(hasLicense) {
						message="Your "+LoadScreenHelper.appName+" license will expire in 1 minute.";
					}
					else {
						message="This version of "+LoadScreenHelper.appName+" will expire in 1 minute.\n";
						message+="Please contact Sample Vendor at ";
						message+=supportEmail+" to get a new version at no cost.";
					}
					JOptionPane.showMessageDialog(null, message);
					// Pushes expiry five minutes ahead, so isExpired stays false for that span
					// after the final warning.
					expiryTime= System.currentTimeMillis()+300000; // five minutes
				}
			}
			else {
				String early;
				// Between 10 and 30 days left (2592000000 ms), the flag is written once, and a
				// non-empty stored value stops it being rewritten. No dialog is shown here.
				if(timeLeft<2592000000L // less than 30 days remaining
						&& ((early=readRegistryValue(registryKey,"EarlyWarn"))==null || early.length()==0)) {
					writeRegistryValue(registryKey,"EarlyWarn","yes");
				}
			}
		} else if(status==2) {
			// The corrupted state, set by markCorrupted, still returns true but shows a dialog on
			// every check.
			okay=true;
			String message="The enabling process has been corrupted on this computer!\n";
			message+="Please contact Sample Vendor at ";
			message+=supportEmail+" to correct.";
			JOptionPane.showMessageDialog(null, message);
		} else if(status==5) { // will not expire
			okay=true;
		}
		return okay;
	}
	//=========================================================================================
	public final boolean isExpired() {
		// Compares against the stored expiry, which only checkLicense sets; before that it is
		// Long.MAX_VALUE and this returns false.
		return expiryTime < System.currentTimeMillis();
	}
	//=========================================================================================
	// shows how much time is left; returns true when nothing was shown
	private boolean showExpiryWarning(String thisUnit, String nextUnit, long thisLength, long nextLength, long timeLeft) {
		String message;
		if(hasLicense) {
			message = "Your "+LoadScreenHelper.appName+" license will expire in ";
		}
		else {
			message="This version of "+LoadScreenHelper.appName+" will expire in ";
		}
		long number= timeLeft/nextLength;
		if(1L<number) {
			message+=number+" "+nextUnit+"s.";
		} else if(number==1) {
			message+="1 "+nextUnit+" ";
			number=(timeLeft-nextLength)/thisLength;
			if(number==0) message+=".";
			else if(number==1) message+=" 1 "+thisUnit+".";
			else message+=" "+(number)+" "+thisUnit+"s.";
		} else { // less than one of the larger unit
			number= timeLeft/thisLength;
			if(number<=1) {
				message=null;
			} else {
				message+= number+" "+thisUnit+"s.";
			}
		}
		if(message!=null) {
			if(!hasLicense) {
				message+="\nPlease contact Sample Vendor at ";
				message+=supportEmail+" to get a new version at no cost.";
			}
			JOptionPane.showMessageDialog(null, message);
		}
		return message==null;
	}
	//=========================================================================================
	public static String encodeKey(long keyNumber) {
		String output="A";
		boolean negativeFlipped = keyNumber<0;
		if(negativeFlipped) {
			keyNumber=-keyNumber; // make non-negative
		}
		else {
			Random coder = new Random(keyNumber);
			output=HEX_LETTERS[1+coder.nextInt(HEX_LETTERS.length-1)];
		}
		while(0L<keyNumber) {
			output+=HEX_LETTERS[(int)(keyNumber&0xfL)];
			keyNumber>>=4;
		}
		return output;
	}
	//=========================================================================================
	private static long decodeKey(String input) {
		// Reverses encodeKey: it skips the first letter, reads each following letter minus 'A' as
		// a 4-bit digit, lowest first, and negates the result when the first letter is A. For
		// "BCD" this gives 2 + 3*16 = 50.
		long result=0L;
		long multiplier=1L;
		for(int i=1;i<input.length();i++,multiplier<<=4) {
			result+=multiplier*(input.charAt(i)-'A');
		}
		if(input.startsWith("A")) result=-result;
		return result;
	}
	//=========================================================================================
	private static void writeRegistryValue(String path, String key, String value) {
		// Writes through Bounds under a fixed root handle. The caught exceptions are printed and
		// otherwise ignored, so callers get no sign that a write failed.
		try {
			Bounds.writeValue(-0x7fffffff, path, key, value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	//=========================================================================================
	static String readRegistryValue(String path, String key) {
		String value = null;
		try {
			// Returns whatever Bounds reads, or null when Bounds throws one of the caught
			// exceptions.
			value = Bounds.readValue(-0x7fffffff, path, key);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return value;
	}
	//=========================================================================================
	final int loadSavedInvoice() {
		// Reloads invoiceId and purchaseDate from the stored invoice_date record. It returns 3
		// when both were restored and 0 when there is no usable record. An invoice id containing
		// an underscore splits into more than two parts and is not restored.
		int nextState=0; // invalidate saved information by default
		String invoiceCode = readRegistryValue(registryKey,"purchaseCode");
		if(invoiceCode!=null) {
			invoiceCode=invoiceCode.trim();
			if(invoiceCode.length()>0) {
				String [] parts= invoiceCode.split("_");
				if(parts.length==2) {
					nextState=3;
					invoiceId=parts[0];
					purchaseDate=parts[1];
				}
			}
		}
		return nextState;
	}
	//=========================================================================================
	static String insureRegistryKey(String path,String keyName) {
		String key = null;
		String compatibleName = keyName.toUpperCase();
		try {
			List existingKeys= Bounds.listSubKeys(-0x7fffffff, path);
			Iterator names= existingKeys.iterator();
			while(names.hasNext() && key==null) {
				String candidate= (String) names.next();
				if(compatibleName.equals(candidate.toUpperCase())) {
					key=candidate;
				}
			}
			if(key==null) {
				Bounds.createKey(-0x7fffffff, path+"\\"+keyName);
			}			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "IllegalArgumentException in insurePath using "+path+" and "+keyName);
			System.out.println("IllegalArgumentException in insurePath using "+path+" and "+keyName);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "IllegalAccessException in insurePath using "+path+" and "+keyName);
			System.out.println("IllegalAccessException in insurePath using "+path+" and "+keyName);
		} catch (InvocationTargetException e) {
			JOptionPane.showMessageDialog(null, "InvocationTargetException in insurePath using "+path+" and "+keyName);
			System.out.println("InvocationTargetException in insurePath using "+path+" and "+keyName);
			e.printStackTrace();
		}
		return key;
	}
	/**
	 * Packs the value into 11 characters from a 64-symbol alphabet: ten 6-bit digits with the
	 * lowest last, then a leading symbol for the remaining top 4 bits. For 1 the result is ten
	 * dots followed by 0, since index 0 is a dot and index 1 is 0. The right shift keeps the sign,
	 * so negative values fill with ones.
	 */
	public static String encodeToken(long signedValue) {
		String output="";
		for(int i=0;i<10;i++) {
			int digit = ((int)(signedValue & 0x3fL));
			signedValue >>= 6;
			String digitCode= "."+"0123456789".concat("ABCDEFGHIJKLMNOP")+"QRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
			output=digitCode.charAt(digit)+output;
		}
		output=(".0123456789ABCDEFGHIJKLMNOP"+"QRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz").charAt((int) (signedValue & 0xfL))+output;
		return output;
	}
	//=========================================================================================
	// time left on a one year activation, or -1 when not activated
	long remainingTime(int state, ActivationKey key) {
		long remaining=-1L;
		if(state==1) {
			remaining=key.remainingTime+31536000000L-System.currentTimeMillis();
		}
		return remaining;
	}
	//=========================================================================================
	void createRegistryPath(String path) {
		try {
			Bounds.createKey(-0x7fffffff, path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "IllegalArgumentException in createRegistryPath using "+path);
			System.out.println("IllegalArgumentException in createRegistryPath using "+path);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "IllegalAccessException in createRegistryPath using "+path);
			System.out.println("IllegalAccessException in createRegistryPath using "+path);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "InvocationTargerException in createRegistryPath using "+path);
			JOptionPane.showMessageDialog(null, "InvocationTargerException in createRegistryPath using "+path);
		}
	}
	//=========================================================================================
	void markCorrupted(int code) {
		status=2;
	}
}
