/*
 * Drives the body-scale screen: it binds to `BluetoothLeService`, scans for a scale, connects to
 * the scanned address and listens for GATT broadcasts carrying weight frames. A valid frame
 * updates the shared `mWeight`, shows a BMI band and rebuilds `timebulk`, a ten-segment treadmill
 * program derived from that BMI. Picking a row in the history list rebuilds the program the same
 * way. A timeout broadcast appends the last weight to the per-user history. The start button
 * stores `timebulk` as the scale-mode program and opens `RunActivity`. The usual cycle is scan,
 * connect (which clears `mWeight`), data frames, then timeout or disconnect.
 */
package com.syvoto.treadmill.ui.scale;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.RunActivity;
import com.syvoto.treadmill.bluetooth.BluetoothLeService;
import com.syvoto.treadmill.bluetooth.ScanBleDevice;
import com.syvoto.treadmill.ui.element.SexRadioGroup;
import com.syvoto.treadmill.ui.element.TouchDog;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.lannera.bluetooth.BlueToothHistory;
import com.lannera.bluetooth.btscale;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.data.v2.PieceDataManager;
import com.lannera.data.v2.TimeBulkArray;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.text.DecimalFormat;

public class ScaleActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,
RadioGroup.OnCheckedChangeListener , View.OnTouchListener
{
	private static final String TAG = "ScaleActivity";
	private static final int CB_INDEX =0;
	private Context mContext;
	private SexRadioGroup segSex;

	private EditText txt_weight;

	private TextView txt_name;
	private Button btn_scan;
	private Button btn_male;
	private Button btn_female;
	private Button btn_start;
	private TextView txt_bmi;

	private TextView txt_tip;
	private TextView txt_birthday;

	private TextView txt_cweight;

	private ImageView head;

	private  ListView list_history;

	private  HistoryAdapter  historyAdapter;	
	private User mUser = null;

		/**
		 * Program store for scale mode, fetched in `initData`; slot 0 is overwritten when the
		 * start button is used.
		 */
		private  TimeBulkArray TBA ; 

	private	 BluetoothLeService mBleService;


	private	 BLEServiceBroadcastReceiver	bleReceiver;


	private	 UIBroadcastReceiver	UIReceiver;
	private ScanBleDevice mScaner;
	


	/**
	 * Starts empty, so the start button does nothing until `makeprogram` has filled it.
	 */
	private TimeBulkArray.TimeBulk timebulk = new TimeBulkArray.TimeBulk();

	/**
	 * Last raw weight from a frame that passed the checksum; 0 means none since the last GATT
	 * connect. Disconnect and timeout handling both use it.
	 */
	private int mWeight = 0;
	/** 与BluetoothLeService的绑定连接*/
	private ServiceConnection mConnection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			mBleService = ((BluetoothLeService.LocalBinder) service).getService();

		}
		public void onServiceDisconnected(ComponentName className)
		{
			mBleService = null;

		}
	};
	/**
	 * 按指定格式将float转换为整数
	 * @param sourceData 要进行转换的float的数据
	 * @param sf 精度类型(字符类型)
	 */
	public static int getInt(float sourceData , String sf){
		DecimalFormat df = new DecimalFormat(sf);
		return Integer.parseInt(df.format(sourceData));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// `requestWindowFeature` must run before `setContentView`, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉状态栏
		setContentView(R.layout.activity_scale);
		mContext = this;
		// Loads the current user's history into the singleton before `initUI` attaches the adapter
		// that reads it.
		refresh();
		initUI();
		initData();	

		// Binding is asynchronous; until `onServiceConnected` runs, scan results only re-enable
		// scanning.
		bindService();

		bleReceiver	= new	BLEServiceBroadcastReceiver();
		IntentFilter bfilter	= new	IntentFilter("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		// `EXTRA_DATA` is also registered as an action and is handled like
		// `ACTION_DATA_AVAILABLE`. Both receivers are unregistered in `onDestroy`.
		bfilter.addAction("com.example.bluetooth.le.EXTRA_DATA");
		bfilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		bfilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		registerReceiver(bleReceiver,	bfilter);



		UIReceiver = new UIBroadcastReceiver();
		IntentFilter ufilter	= new	IntentFilter("com.syvoto.treadmill.ui");
		registerReceiver(UIReceiver, ufilter);

		mScaner = new ScanBleDevice(this,new ScanBleDevice.SearchListener()
		{
			@Override
			public void setStatus(String status)
			{
			}

			@Override
			public void setAddress(String address)
			{
				iout.println("tj bleconnect setAddress mBleService="+String.valueOf(mBleService));
				// Scanning is turned off while a connection is tried and is turned back on when
				// `connect` returns false or no service is bound.
				mScaner.setScanEnable(false);

				if(mBleService != null)
				{		
					// Drops any existing link before connecting to the newly found address.
					mBleService.disconnect();
					if(!mBleService.connect(address))
					{
						mScaner.setScanEnable(true);						
					}
				}
				else
				{
					mScaner.setScanEnable(true);
				}

				iout.println("tj bleconnect setAddress over");

			}
		});

	}
	
	private void newconnect(final String address)
	{
		Thread	cThread	=	new	Thread() {
		    @Override
		    public void run() {
		    	boolean bok	=	false;
		        	try {
		        		mScaner.setScanEnable(false);				
						if(mBleService != null)
						{			
							bok = mBleService.connect(address);
						}

						if(!bok)
						{
							mScaner.setScanEnable(true);				
						}
					} catch (Exception e) {
			        iout.println("JSONException fail");		        	
					}

		    }
		};
		cThread.start();
	}

	public void refresh()
	{
		mUser = DataManager.getInstance(this).getUser().clone();
		// History is keyed by the user's name, so it changes when the logged-in user changes.
		BlueToothHistory.getInstance(mContext).reload(mUser.Name);

	}

	private void bindService() 
	{
		// Binding and unbinding use the same API-level guard, so unbinding only runs when binding
		// could have happened.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
		{
			Intent intent = new Intent(this, BluetoothLeService.class);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unBindService()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
		{
			unbindService(mConnection);
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		mScaner.exit();
		unregisterReceiver(bleReceiver);
		unregisterReceiver(UIReceiver);
		unBindService();
	}


	private void initUI()
	{  
		head = (ImageView) findViewById(R.id.head);
		btn_male = (Button) findViewById(R.id.btn_male);
		btn_male.setOnClickListener(this);

		btn_female = (Button) findViewById(R.id.btn_female);
		btn_female.setOnClickListener(this);
		segSex = (SexRadioGroup)findViewById(R.id.button_sex);

		txt_name = (TextView) findViewById(R.id.txt_name);

		txt_birthday = (TextView) findViewById(R.id.edit_birthday);

		txt_weight  = (EditText) findViewById(R.id.edit_weight);


		txt_bmi = (TextView) findViewById(R.id.txt_bmi);

		txt_cweight = (TextView) findViewById(R.id.txt_weight);

		txt_tip = (TextView)findViewById(R.id.txt_tip);
		btn_scan	=	(Button)this.findViewById(R.id.btn_scan);


		btn_scan.setOnClickListener(this);
		btn_scan.setOnTouchListener(this);
		btn_start = (Button) findViewById(R.id.btn_start);

		btn_start.setOnClickListener(this);
		// Stays disabled until a weight frame is parsed or a history row is picked.
		btn_start.setEnabled(false);
		list_history = (ListView)findViewById(R.id.listView1);	
		list_history.setVerticalScrollBarEnabled(false);
		list_history.setHorizontalScrollBarEnabled(false);
		list_history.setOnItemClickListener(this);
		BlueToothHistory.getInstance(mContext).reload(DataManager.getInstance(this).getUser().Name);
		historyAdapter = new  HistoryAdapter(this);
		list_history.setAdapter(historyAdapter);

	}
	private void initData() {
		mUser = DataManager.getInstance(this).getUser().clone();

		// Even when nobody is logged in, `mUser` still comes from `DataManager`, and its `Height`
		// feeds the BMI.
		if(!DataManager.getInstance(this).isLogined()){
			txt_name.setText("");
			txt_birthday.setText("");
			txt_weight.setText("");
			segSex.setSex(SexRadioGroup.SEX_NONE);
		}
		else
		{
			txt_name.setText(String.valueOf(mUser.Name));
			txt_birthday.setText(utility.dateToStringS(mUser.Birthday));
			txt_weight.setText(String.valueOf(mUser.Weight));		
			if(mUser.Sex == 0) {
				head.setImageResource(R.drawable.head_male);
				segSex.setSex(SexRadioGroup.SEX_MALE);
			}else{
				head.setImageResource(R.drawable.head_female);
				segSex.setSex(SexRadioGroup.SEX_FEMALE);
			}
		}
		txt_bmi.setText("");
		txt_cweight.setText("");

		TBA	= PieceDataManager.getInstance().getArray(User.ModeType.MODE_SCALE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_start:	
			// Stores the program in slot 0, switches the user to scale mode at index 0, persists
			// the user, then opens the run screen.
			if(timebulk.getPieceCount()>0)
			{
				TBA.updateBulk(0,timebulk);	
				User user = DataManager.getInstance(this).getUser().clone();
				user.setMode(User.ModeType.MODE_SCALE,0);
				DataManager.getInstance(this).updateUser(user);		

				Intent i  = new Intent(this, RunActivity.class);			
				startActivity(i);
			}
			break;
		case R.id.btn_male:	
			segSex.setSex(SexRadioGroup.SEX_MALE);
			mUser.Sex = 0;
			head.setImageResource(R.drawable.head_male);
			break;
		case R.id.btn_female:
			segSex.setSex(SexRadioGroup.SEX_FEMALE);
			mUser.Sex = 1;
			head.setImageResource(R.drawable.head_female);
			break;
		case	R.id.btn_scan:
			if(mBleService != null)
			{
				// Closes the current link so the scanner can find the scale again; `initData` then
				// clears the BMI and weight readouts.
				mBleService.close();
			}
			mScaner.setScanEnable(true);
			initData();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId()) {
		case	R.id.btn_scan:
			if(event.getAction()	==	MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.bluescan);
			}
			if(event.getAction()	==	MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.bluescan_focus);
			}
			break;
		}
		// Returning false lets the click listener still fire after the background swap.
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup g , int checkedId){
		if (g == segSex){
			if (checkedId == R.id.btn_male){
				mUser.Sex = 0;
				head.setImageResource(R.drawable.head_male);
			}else if (checkedId == R.id.btn_female){
				mUser.Sex = 1;
				head.setImageResource(R.drawable.head_female);

			}
		}
	}
	/********************************************************************************
	 *蓝牙秤
	 *
	 */

	public void printData(byte[] data)
	{
		String sendCmd = "tj BLEReceiver parserData : ";
		for(int i =0;i<data.length;i++)
		{
			sendCmd += " ["+i+"]="+String.format("0x%02X", data[i]);
		}
		iout.println(sendCmd);		
	}

	/**
	 * Frame layout: byte 1 must be 'P'. The low two bits of byte 3 select the unit. Bytes 4–5 hold
	 * the weight in big-endian order. Byte 19 is the checksum over bytes 0–18. A frame shorter
	 * than 20 bytes throws inside the try block and yields false. The method returns true only
	 * when a positive weight was displayed.
	 */
	private boolean parserData(byte[] data){
		int	weight	=	0;
		byte bDecimal	=	0;
		byte bUnit	=	0;
		byte bStandby =	0;
		byte	byte_sc	=	0;
		if(data == null){
			return false;
		}
		try {

			if(data[1] == 'P')
			{
				byte_sc	=	0;
				// Runs for every 'P' frame, before the checksum is checked.
				TouchDog.reset(TouchDog.DOG_BTSCALE, true);
				iout.println("tj BLEReceiver MSG_BTSCALE_TRUE");
				bDecimal	=	data[3];
				bUnit =	(byte)(bDecimal	&	0x03);
				bStandby	=	(byte)(bDecimal	&	0x08);
				// 前19字节累加和校验
				for(int i	= 0;i	< 19;i++){
					byte_sc	+=	data[i];
				}
				if(byte_sc	==	data[19])
				{
					// The masks stop sign extension of bytes at or above 0x80; for example, 0x05
					// and 0x14 give 0x0514, which is 1300.
					weight	=	((data[4]	&	0xff)	<<	8)	|	(data[5]	&	0xff);

					if(bUnit	!=	0){
						/* lb 换算为 kg */
						weight	=	(int)(weight	*	0.4535924F);
					}

					// A zero reading is ignored and leaves `mWeight` and the program unchanged.
					if(weight	>	0)
					{				
						mWeight = weight;
						float weightKg	=	utility.div(weight, 20L);
						txt_cweight.setText(new StringBuilder(String.valueOf(weightKg)).append("  Kg"));
						btn_start.setEnabled(true);

						update(mWeight,mUser.Height);
						makeprogram(mWeight+1,mUser.Height);
						return true;
					}
				}
			}

		} catch (Exception e) {
		}		
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent , View view , int position,long id){
		// The position indexes the singleton exactly as the adapter's `getItem` does.
		btscale	history	=	BlueToothHistory.getInstance(this).get(position);
		btn_start.setEnabled(true);
		update(history.weight,mUser.Height);	
		makeprogram(history.weight,mUser.Height);	

	}


	private void update(int weight,int height)
	{
		float	weightKg	=	utility.div(weight, 20L);
		float	bmif	=	BMIF(weightKg,height);
		int	bmi	=	getInt(bmif,"#");
		// Bands are tested in order with strict less-than, so 24.99 falls into the third band and
		// 32.0 into the last. For example, a `weightKg` of 65.0 with a `heightM` of 1.70 gives
		// 22.49, shown as 22 in the second band.
		if(bmif	<	18.5f){

			txt_bmi.setText(new StringBuilder("BMI : ").append(bmi).append(" 过轻"));
		}
		else if(bmif	<	24.99f){

			txt_bmi.setText(new StringBuilder("BMI : ").append(bmi).append(" 正常"));
		}
		else if(bmif	<	28.0f){

			txt_bmi.setText(new StringBuilder("BMI : ").append(bmi).append(" 过重"));
		}
		else if(bmif	<	32.0f){

			txt_bmi.setText(new StringBuilder("BMI : ").append(bmi).append(" 肥胖"));
		}
		else {

			txt_bmi.setText(new StringBuilder("BMI : ").append(bmi).append(" 非常肥胖"));
		}

		// Replaces the weight text `parserData` just set, now with a " KG" suffix.
		txt_cweight.setText(new StringBuilder(String.valueOf(weightKg)).append(" KG"));
	}

	private int   BMII(int  weight, int height)
	{
		float heightM = utility.div(height, 100L);
		return getInt(weight / (heightM * heightM), "#");
	}
	private float BMIF(float weight, int height)
	{
		float heightM = utility.div(height, 100L);
		return weight / (heightM * heightM);
	}
	private void makeprogram(int weight, int height)
	{
		float weightKg = utility.div(weight, 20L);
		float heightM = utility.div(height, 100L);
		float bmi = weightKg / (heightM * heightM);
		// BA grows by one for every ten BMI points away from 18. A BMI of 22 gives min 4 and BA 0;
		// 30 gives min 12 and BA 1; 8 gives min -10 and BA 1.
		int min = getInt(bmi-18.0f, "#");
		int BA = Math.abs(min)/10;
		int i = 5-BA;

		// Ten pieces of 180 each with slope 0. Speeds ramp up and back down symmetrically; BA 0
		// gives 20,40,60,80,100,100,80,60,40,20, and BA 1 gives 20,30,50,70,90,90,70,50,30,20.
		timebulk = new TimeBulkArray.TimeBulk();
		TimeBulkArray.TimePiece	tp	=	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	20;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);

		tp	 =	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	(4-BA)*10;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);

		tp	 =	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	(6-BA)*10;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);

		tp	 =	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	(8-BA)*10;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);

		tp	 =	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	(10-BA)*10;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);

		tp	 =	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	(10-BA)*10;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);

		tp	 =	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	(8-BA)*10;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);

		tp	 =	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	(6-BA)*10;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);

		tp	 =	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	(4-BA)*10;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);

		tp	 =	new	TimeBulkArray.TimePiece();
		tp.Speed 	=	20;
		tp.Slope	=	0;
		tp.Time		=	180;
		timebulk.addPiece(tp);
		timebulk.printData();
	}


	private	class	MainBroadcastReceiver	extends	BroadcastReceiver
	{

		@Override
		public	void	onReceive(Context	context,	Intent	intent)
		{
			try {
				byte[] data	=	intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

				parserData(data);

			} catch (Exception e) {
			}		



		}
	}
	/********************************************************************************
	 *蓝牙通信
	 *
	 */
	private	class	BLEServiceBroadcastReceiver	extends	BroadcastReceiver
	{

		@Override
		public	void	onReceive(Context	context,	Intent	intent)
		{
			try {
				if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(intent.getAction()))
				{
					iout.println("tj bleconnect BLEReceiver CONNECTED");
					// Clears the previous reading so a weight from an earlier session is not saved
					// on the next timeout.
					mWeight	=	0;
					mScaner.setScanEnable(false);
				}
				else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(intent.getAction()))
				{
					iout.println("tj bleconnect BLEReceiver DISCONNECTED");
					// Resets the scanner's device and rescans; if a weight was already read, the
					// program is rebuilt from it so the start button still uses it.
					mScaner.resetDevice();
					mScaner.setScanEnable(true);	
					if(mWeight> 0)
					{
						makeprogram(mWeight+1,mUser.Height);	
					}
				}
				else if("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(intent.getAction()))	{					 
					byte data[] =	intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
					iout.println("tj BLEReceiver DATA_AVAILABLE data="+(data==null));
					parserData(data);
				}
				else if("com.example.bluetooth.le.EXTRA_DATA".equals(intent.getAction()))	{					 
					iout.println("tj BLEReceiver EXTRA_DATA");	
					byte data[] =	intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
					parserData(data);
				}

			} catch (Exception e) {
			}

		}
	}
	
	private	class	UIBroadcastReceiver	extends	BroadcastReceiver	
	{
		@Override
		public	void	onReceive(Context	context,	Intent	intent)
		{
			try {
				Bundle b = intent.getExtras();
				int  nmsgtype = b.getInt("msgtype", 0);
				switch (nmsgtype) 
				{
					case	UIBroadcast.MSG_BTSCALE_TIMEOUT:
						// 蓝牙秤超时：保存最后一次称重
						iout.println("tj BLEReceiver MSG_BTSCALE_TIMEOUT");
						if(mWeight> 0)
						{
							// Appends the last weight to the current user's history, writes it out
							// and redraws the list.
							BlueToothHistory.getInstance(mContext).add(mWeight);
							BlueToothHistory.getInstance(mContext).save();
							historyAdapter.notifyDataSetChanged();
						}
						break;
					case		UIBroadcast.MSG_BLE_FIND:
						// Only updates the tip text and clears the weight readout; connecting is
						// handled by the scanner callback.
						txt_tip.setText("蓝牙秤: "+"Body-Scale");
						txt_cweight.setText("");
						
						break;

					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
