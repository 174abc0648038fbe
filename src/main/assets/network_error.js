// Network error page: shown when the device has no network; the app reloads once it returns.
define('@weex-component/network_error', function (require, exports, module) {
  module.exports = { template: { type: 'div', children: [{ type: 'text', attr: { value: '网络连接失败，请检查网络设置' } }] } };
});
bootstrap('@weex-component/network_error');
