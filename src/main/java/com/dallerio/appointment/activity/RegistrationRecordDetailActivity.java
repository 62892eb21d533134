/*
 * Shows one appointment record, passed in as a ClinicBean extra, with visit reminders, the fee,
 * the payment method and a barcode of the patient id. initData reads the bean and sets the static
 * VISIBILITY flag, which initView then reads to show or hide the evaluation button, so initData
 * must run first. viewAssignment fills every text view from the bean. The evaluation button opens
 * RemarkInfo with the record's local id, and back returns to AppointRecordActivity.
 */
package com.dallerio.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.velleVio.R;
import com.dallerio.appointment.bean.ClinicBean;
import com.dallerio.medicalevaluation.activity.RemarkInfo;
import com.dallerio.util.NaNN;
import com.dallerio.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 预约记录详细信息
 * 
 */
public class RegistrationRecordDetailActivity extends Activity implements View.OnClickListener{
	private TextView patientId;
	private TextView zhifufangshi;//支付方式
	private TextView title;
	private TextView jiuzhenshijian;//就诊时间
	private TextView guahaofeiyong;//医事服务费；用户支付的费用
	private TextView keshi;//科室
	private TextView haobie;//号别
	private TextView jiuzhenweizhi;//就诊地址
	private TextView huanzhexingming	;//姓名
	private TextView shenfenzhenghao;//身份证号
	private TextView txt_a,txt_b;
	private ImageButton back;
	private RelativeLayout evaluateBtn;
	//预约记录实体
	private ClinicBean bean = null;
	//条形码
	private ImageView image;
	private Bitmap bitmap;
	//星期日期
	private SimpleDateFormat weekSdf = new SimpleDateFormat("E");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	private SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * yyyyMMdd turns a day into a digit string whose integer value grows with the date, which lets
	 * initData compare days as numbers.
	 */
	private SimpleDateFormat numberSdf = new SimpleDateFormat("yyyyMMdd");
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_record_detail_y);
		initData();
		initView();
		viewAssignment();
	}
	/**
	 * The flag is static and public, so all instances share it and other code can set it, but
	 * initData overwrites it on each creation. Values other than "G" and "V" leave the button as
	 * the layout defines it.
	 */
	public static String  VISIBILITY = "G";

	/**
	 * 表示是否显示评价按钮，如果为V就显示
	 */
	public static void setVISIBILITY(String visibility) {
		VISIBILITY = visibility;
	}
	private void initView(){
		evaluateBtn = (RelativeLayout) findViewById(R.id.jypj_btn);
		if("G".equals(VISIBILITY)){
			evaluateBtn.setVisibility(View.GONE);
		}
		if("V".equals(VISIBILITY)){
			evaluateBtn.setVisibility(View.VISIBLE);
			evaluateBtn.setOnClickListener(this);
		}
		image = (ImageView) findViewById(R.id.tiaoxingma_y);
		txt_a = (TextView) findViewById(R.id.tixing1);
		txt_b = (TextView) findViewById(R.id.tixing2);
		patientId = (TextView)findViewById(R.id.patientId_y);
		zhifufangshi = (TextView) findViewById(R.id.zhifufangshi_y);
		title = (TextView) findViewById(R.id.title);
		jiuzhenshijian = (TextView) findViewById(R.id.jiuzhenshijian_y);
		guahaofeiyong = (TextView) findViewById(R.id.guahaofeiyong_y);
		keshi = (TextView) findViewById(R.id.keshi_y);
		haobie = (TextView) findViewById(R.id.haobie_y);
		jiuzhenweizhi = (TextView) findViewById(R.id.jiuzhenweizhi_y);
		huanzhexingming	 = (TextView) findViewById(R.id.huanzhexingming_y);
		shenfenzhenghao = (TextView) findViewById(R.id.shenfenzhenghao_y);
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);
	}
	/**
	 * 给控件赋值
	 */
	private void viewAssignment() {
		title.setText("详细挂号信息");
		//条形码
		patientId.setText(bean.getPatientid());
		try {
			// The second tip is set before any parsing, so it still appears when the visit time
			// fails to parse.
			StringBuffer secondTip = new StringBuffer("2、如您不能按时就诊，请在就诊日期前一天");
			secondTip.append("15:00前通过“我的挂号单”办理预约取消。");
			txt_b.setText(secondTip.toString());
			StringBuffer firstTip = new StringBuffer("1、请您于");
			// visittime must be yyyy-MM-dd and is re-rendered in the 年月日 pattern. On a
			// ParseException the rest of this block is skipped, so the first tip and the
			// visit-time line stay unset.
			firstTip.append(sdf.format(dateSdf.parse(bean.getVisittime())));
			firstTip.append(bean.getClinictimedesc());
			firstTip.append("到");
			firstTip.append(bean.getClinicposition() != null ? bean.getClinicposition() : "");
			firstTip.append(bean.getDeptName() != null ? bean.getDeptName() : "");
			firstTip.append("扫描条形码候诊就医；");
			// The visit-time line joins the raw date string, the weekday name from the default
			// locale and the clinic time description with spaces.
			jiuzhenshijian.setText(bean.getVisittime()+" "+ weekSdf.format(dateSdf.parse(bean.getVisittime())) +" "+ bean.getClinictimedesc());
			txt_a.setText(firstTip.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A null fee shows as 0.00元; any other value is shown as stored, with 元 appended.
		guahaofeiyong.setText(bean.getCliniclocalregistfee() != null
				? (bean.getCliniclocalregistfee() + "元") : "0.00元");
		keshi.setText(bean.getDeptName() != null ? bean.getDeptName() : "");
		haobie.setText(bean.getCliniclabel() != null ? bean.getCliniclabel() : "");
		jiuzhenweizhi.setText(bean.getClinicposition() != null ? bean.getClinicposition() : "");
		huanzhexingming.setText(bean.getPatientname() != null ? bean.getPatientname() : "");
		shenfenzhenghao.setText(bean.getPatientidno() != null ? bean.getPatientidno() : "");
		// Charge types "0", "1" and "2" map to Alipay, WeChat and UnionPay; anything else,
		// including null, shows as empty text.
		zhifufangshi.setText("0".equals(bean.getChargeType()) ? "支付宝"
				:"1".equals(bean.getChargeType()) ? "微信"
						:"2".equals(bean.getChargeType()) ? "银联" : "");
		// The barcode is drawn only when patientid passes NaNN.isNotNull, with 500 and 120 passed
		// to CreateOneDCode. A WriterException is logged and leaves the image empty.
		if (NaNN.isNotNull(bean.getPatientid())) {
			try {
				bitmap = Utils.CreateOneDCode(bean.getPatientid(),500,120);
				image.setImageBitmap(bitmap);
			} catch (WriterException e) {
				Log.e("", "生成条形码失败！");
				e.printStackTrace();
			}
		}


	}
	private void initData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bean = (ClinicBean)bundle.getSerializable("clinicBean");
		try {
			String now = numberSdf.format(new Date());
			String visitDay = numberSdf.format(dateSdf.parse(bean.getVisittime()));
			// The button shows only when the visit day is today or earlier and the record has a
			// local clinic id. Any other case, and a parse failure, hides it.
			if(Integer.parseInt(visitDay)<=Integer.parseInt(now) && NaNN.isNotNull(bean.getCliniclocalid())){
				setVISIBILITY("V");
			}else{
				setVISIBILITY("G");
			}
		} catch (ParseException e) {
			e.printStackTrace();
			setVISIBILITY("G");
		}

	}
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.backImg:
			// Back opens the record list screen and then finishes this one, instead of only
			// finishing.
			Intent i = new Intent(RegistrationRecordDetailActivity.this,AppointRecordActivity.class);
			startActivity(i);
			this.finish();
			break;
		case R.id.jypj_btn:
			// The evaluation screen receives the record's local id under "clinicId", and this
			// activity stays on the back stack.
			Intent remark = new Intent(RegistrationRecordDetailActivity.this,RemarkInfo.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("clinicId", bean.getCliniclocalid());
			remark.putExtras(bundle);
			startActivity(remark);
			break;
		}
	}
}
