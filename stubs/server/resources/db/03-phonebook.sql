-- Stands in for the backend's phone book and notice data: which teachers serve which class
-- (ClassEmp, with the teacher's duty there), more staff, children and family members beside the base
-- rows (02-base.sql), and the notices sent to classes (WS 160) and to teachers (WS 161), one row per
-- recipient. SelectNotificePersonActivity filters Employee on a column "id" (the user id), so Employee
-- carries it too.

ALTER TABLE Employee ADD COLUMN id VARCHAR(40);
INSERT INTO Employee (emp_id, emp_name, emp_img, emp_phone, duty_name, dept_id, state) VALUES
  ('E003', '张老师', 'client/app/e003.png', '13800000003', '配班老师', 'D02', '1'),
  ('E004', '赵老师', '', '13800000004', '保育员', 'D03', '1'),
  ('E005', '孙老师', '', '13800000005', '配班老师', 'D02', '2'),
  ('E006', '周师傅', '', '13800000006', '厨师', NULL, '1');
UPDATE Employee SET id = emp_id;

CREATE TABLE class_emp (gc_id VARCHAR(40) NOT NULL, emp_id VARCHAR(40) NOT NULL, duty_name VARCHAR(20),
  PRIMARY KEY (gc_id, emp_id));
INSERT INTO class_emp VALUES ('GC01', 'E002', '主班老师'), ('GC01', 'E003', '配班老师'), ('GC02', 'E004', '保育员');
CREATE VIEW ClassEmp AS SELECT ce.gc_id, e.emp_id, e.emp_name, e.emp_phone, ce.duty_name
  FROM class_emp ce JOIN Employee e ON e.emp_id = ce.emp_id;

INSERT INTO Child (child_id, child_name, child_firstname, child_img, family_id, gc_id, family_telephone) VALUES
  ('CH04', '吴小雨', '雨雨', '', 'F04', 'GC02', '13900000004');
INSERT INTO FamilyMember (fm_id, family_id, child_id, fm_name, cf_relationship_name, cf_telephone) VALUES
  ('FM04', 'F03', 'CH03', '陈建国', '爷爷', '13900000003'), ('FM05', 'F04', 'CH04', '吴芳', '妈妈', '13900000014');

-- target_type: 'class' (WS 160, target_id = gc_id) or 'teacher' (WS 161, target_id = emp_id)
CREATE TABLE notice_send (id INT AUTO_INCREMENT PRIMARY KEY, target_type VARCHAR(10) NOT NULL, target_id VARCHAR(40) NOT NULL,
  msgsubject VARCHAR(200) NOT NULL, msgcontent VARCHAR(4000) NOT NULL, msgimgs VARCHAR(2000), msgvoices VARCHAR(400),
  send_addr VARCHAR(40), sendtime TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
