/*
 * Shows a read-only view of a cancelled appointment, taken from the ClinicBean extra: visit time
 * with weekday, fee, department, label, location, patient name, ID number and payment method.
 * onCreate binds the views, reads the bean, and then fills the views, which needs both earlier
 * steps done. The back button opens AppointRecordActivity and finishes this screen.
 */
package com.dallerio.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.appointment.bean.ClinicBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 已退号详细信息
 * 
 */
public class RegistrationRecordDetailBackNo extends Activity implements View.OnClickListener{
	private TextView zhifufangshi;//支付方式
	private TextView title;
	private TextView jiuzhenshijian;//就诊时间
	private TextView guahaofeiyong;//医事服务费；用户支付的费用
	private TextView keshi;//科室
	private TextView haobie;//号别
	private TextView jiuzhenweizhi;//就诊地址
	private TextView huanzhexingming	;//姓名
	private TextView shenfenzhenghao;//身份证号
	private ImageButton back;
	//预约记录实体
	private ClinicBean bean = null;
	//星期日期
	private SimpleDateFormat weekSdf = new SimpleDateFormat("E");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	private SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_record_detail_backno);
		initView();
		initData();
		viewAssignment();
	}
	
	private void initView(){
		zhifufangshi = (TextView) findViewById(R.id.zhifufangshi_back);
		title = (TextView) findViewById(R.id.title);
		jiuzhenshijian = (TextView) findViewById(R.id.jiuzhenshijian_back);
		guahaofeiyong = (TextView) findViewById(R.id.guahaofeiyong_back);
		keshi = (TextView) findViewById(R.id.keshi_back);
		haobie = (TextView) findViewById(R.id.haobie_back);
		jiuzhenweizhi = (TextView) findViewById(R.id.jiuzhenweizhi_back);
		huanzhexingming	 = (TextView) findViewById(R.id.huanzhexingming_back);
		shenfenzhenghao = (TextView) findViewById(R.id.shenfenzhenghao_back);
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);
	}
	/**
	 * 给控件赋值
	 */
	private void viewAssignment() {
		title.setText("已退号信息");
		try {
			// visittime must be yyyy-MM-dd. On a ParseException only the visit-time line stays
			// unset, and the other fields are still filled below.
			jiuzhenshijian.setText(bean.getVisittime()+" "+ weekSdf.format(dateSdf.parse(bean.getVisittime())) +" "+ bean.getClinictimedesc());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A null fee shows as 0.00元; otherwise 元 is appended to the stored value.
		guahaofeiyong.setText(bean.getCliniclocalregistfee() != null
				? (bean.getCliniclocalregistfee() + "元") : "0.00元");
		keshi.setText(bean.getDeptName() != null ? bean.getDeptName() : "");
		haobie.setText(bean.getCliniclabel() != null ? bean.getCliniclabel() : "");
		jiuzhenweizhi.setText(bean.getClinicposition() != null ? bean.getClinicposition() : "");
		huanzhexingming.setText(bean.getPatientname() != null ? bean.getPatientname() : "");
		shenfenzhenghao.setText(bean.getPatientidno() != null ? bean.getPatientidno() : "");
		// Charge types "0", "1" and "2" map to Alipay, WeChat and UnionPay; any other value,
		// including null, shows as empty text.
		zhifufangshi.setText("0".equals(bean.getChargeType()) ? "支付宝"
				:"1".equals(bean.getChargeType()) ? "微信"
						:"2".equals(bean.getChargeType()) ? "银联" : "");
	}
	private void initData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The whole record is cast from the Serializable extra "clinicBean", and every field shown
		// on this screen is read from it.
		bean = (ClinicBean)bundle.getSerializable("clinicBean");
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.backImg:
			Intent i = new Intent(RegistrationRecordDetailBackNo.this,AppointRecordActivity.class);
			startActivity(i);
			this.finish();
			break;
		}
	}
}
